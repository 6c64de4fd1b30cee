/*
 * A named group of key/value entries in a Hashtable keyed by the entry key. A put with a null or
 * empty key or value is ignored, a repeated key replaces the earlier entry, and an unknown key
 * reads as null.
 */
package com.evdavex.stable.identity;

import java.util.Hashtable;

import com.evdavex.stable.util2.StringUtils;

public class Section {
    public String name;
    public Hashtable<String, Entry> entries;

    public Section(String name) {
        this.name = name;
        entries = new Hashtable<>();

    }
    public void putEntry(String key, String value){
        if(StringUtils.isNullOrEmpty(key)||StringUtils.isNullOrEmpty(value)){
            return;
        }
        Entry entry = new Entry(key, value);
        entries.put(key,entry);
    }
    public String getEntryValue(String key){
        Entry entry = entries.get(key);
        if(entry!=null){
            return entry.value;
        }
        return null;
    }
}
