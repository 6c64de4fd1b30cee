/*
 * A mutable key and value pair, stored by Section.
 */
package com.evdavex.stable.identity;

public class Entry {
    public String key;
    public String value;

    public Entry(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
