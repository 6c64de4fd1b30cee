/*
 * Insertion-ordered attribute map whose setValue refuses null or empty names; the inherited put
 * skips that check.
 */
package com.evdavex.stable.values;

import java.util.LinkedHashMap;

/**
 * Attribute values of one view by attribute name.
 */
public class ValueMap extends LinkedHashMap<String, String> {

    /**
     * A null or empty name cannot be kept.
     */
    public void setValue(String key, String value) throws ValueException {
        if (key == null || key.isEmpty()) {
            throw new ValueException("empty attribute name for value " + value);
        }
        // A repeated name replaces the value but keeps its first position.
        put(key, value);
    }
}
