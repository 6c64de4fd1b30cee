/*
 * Immutable pairing of a name with an arbitrary value.
 */
package com.evdavex.stable.events;

public class NamedValue {
    public final String name;
    public final Object value;

    public NamedValue(String name, Object value) {
        this.name = name;
        this.value = value;
    }
}
