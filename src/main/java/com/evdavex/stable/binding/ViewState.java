/*
 * Per-view state that ViewUtils stores in a view tag. It holds merged attribute data, the key,
 * label and name strings, and a DefaultSafeTable of values set one at a time. mergeData
 * accumulates into the single JsonMap, so later merges add to earlier ones rather than replacing
 * the map.
 */
package com.evdavex.stable.binding;

import com.evdavex.stable.cache.DefaultSafeTable;
import com.evdavex.stable.config.JsonMap;

public class ViewState {
    private final JsonMap data = new JsonMap();

    public void mergeData(JsonMap newData) {
        data.merge(newData);
    }

    public JsonMap getData() {
        return data;
    }

    private String key;
    private String label;
    private String name;

    public String getLabel() {
        return label;
    }

    public String getName() {
        return name;
    }

    private DefaultSafeTable attributes = new DefaultSafeTable();

    public void putAttribute(String key, Object value) {
        attributes.put(key, value);
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLabel(String label) {
        this.label = label;
    }
    
    public DefaultSafeTable getAttributes() {
        return attributes;
    }

    /**
     * A null argument never matches, and while no key has been set no string matches, because
     * equals(null) is false.
     */
    public boolean matchesKey(String key2) {
        return (key2 == null) ? false : key2.equals(key);
    }

    public void setName(String name) {
        this.name = name;
    }
}
