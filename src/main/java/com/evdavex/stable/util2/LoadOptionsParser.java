/*
 * Builds a LoadOptions from every key of a JSON object, storing each value's string form; a null
 * object gives empty options.
 */
package com.evdavex.stable.util2;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Reads request headers from a JSON object, each value as its string form.
 */
public final class LoadOptionsParser {
    public static LoadOptions parse(JSONObject params) {
        LoadOptions options = new LoadOptions();
        if (params == null) {
            return options;
        }
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Numbers and booleans become their printed form, and nested objects and arrays become
            // their JSON text.
            String value = params.optString(key, null);
            if (key != null && value != null) {
                options.put(key, value);
            }
        }
        return options;
    }
}
