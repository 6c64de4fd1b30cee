/*
 * A string map whose keys are lower-cased with Locale.ENGLISH on both put and lookup, so "Name"
 * and "NAME" reach one entry, and a stored null reads back as the default.
 */
package com.evdavex.stable.identity;

import java.util.HashMap;
import java.util.Locale;

public class CaseInsensitiveMap {
    private HashMap<String, String> map = new HashMap<>(10);

    public String lookup(String key, String defaultValue) {
        key = key.toLowerCase(Locale.ENGLISH);
        String value = map.get(key);

        if (value != null) {
            return value;
        }
        return defaultValue;
    }

    public void put(String key, String value) {
        key = key.toLowerCase(Locale.ENGLISH);
        map.put(key, value);
    }
}
