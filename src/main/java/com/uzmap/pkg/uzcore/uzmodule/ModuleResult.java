/*
 * Holds one of four value kinds in a single Object field and turns it into script-readable text on
 * demand. toString delegates to quote, so string concatenation yields the same text the page
 * receives.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The answer of a synchronous call, given back to the page's script as text.
 */
public class ModuleResult {
    private final Object value;

    public ModuleResult(JSONObject value) {
        this.value = value;
    }

    public ModuleResult(boolean value) {
        this.value = Boolean.valueOf(value);
    }

    public ModuleResult(String value) {
        this.value = value;
    }

    public ModuleResult(JSONArray value) {
        this.value = value;
    }

    /**
     * The answer as the page's script reads it: a JSON object as its text, a boolean as
     * "true"/"false", a string quoted as a JSON string.
     */
    public String quote() {
        // A null JSONObject, JSONArray or String given to a constructor ends up here and yields a
        // Java null, not the text "null".
        if (value == null) {
            return null;
        }
        // Only strings need quoting: JSONObject.quote escapes and wraps them, so hello becomes
        // "hello" with quotes, while Boolean, JSONObject and JSONArray already print as valid
        // script literals.
        if (value instanceof String) {
            return JSONObject.quote((String) value);
        }
        return value.toString();
    }

    @Override
    public String toString() {
        return quote();
    }
}
