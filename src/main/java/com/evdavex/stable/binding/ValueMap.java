/*
 * Hashtable from attribute name to binding path, which rejects null keys and values, tagged with
 * the component type used later to look up the Operator that applies the bound values.
 */
package com.evdavex.stable.binding;

import java.util.Hashtable;

public class ValueMap extends Hashtable<String, String> {
    private static final long serialVersionUID = -664937512206338949L;

    private String key;

    public void addEntry(String key, String value) {
        put(key, value);
    }

    public ValueMap(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
