/*
 * Wraps a JSONObject so values can be added without handling JSONException: each put catches the
 * exception, for example for a NaN double, and only prints its stack trace. The put overloads
 * return this for chaining. build and getJson return the wrapped object itself, so later puts
 * still change what callers hold.
 */
package com.evdavex.stable.util2;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonBuilder {
    private final JSONObject json;

    /**
     * A null argument starts an empty object; a non-null one is written into directly, so its
     * owner sees every put.
     */
    public JsonBuilder(JSONObject json) {
        this.json = json != null ? json : new JSONObject();
    }

    public JsonBuilder() {
        this.json = new JSONObject();
    }

    public final JSONObject getJson() {
        return this.json;
    }

    /**
     * putOpt does nothing when the key or value is null, while put with a null value removes the
     * key.
     */
    public final void putOptional(String key, Object value) {
        try {
            this.json.putOpt(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void putDouble(String key, double value) {
        try {
            this.json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final String toJsonString() {
        return this.json.toString();
    }

    @Override
    public final String toString() {
        return this.toJsonString();
    }

    public final void putInt(String key, int value) {
        try {
            this.json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void putLong(String key, long value) {
        try {
            this.json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void putObject(String key, Object data) {
        try {
            this.json.put(key, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void putBoolean(String key, boolean value) {
        try {
            this.json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final JsonBuilder put(String key, Object value) {
        putObject(key, value);
        return this;
    }

    public final JsonBuilder put(String key, int value) {
        putInt(key, value);
        return this;
    }

    public final JsonBuilder put(String key, double value) {
        putDouble(key, value);
        return this;
    }

    public final JsonBuilder put(String key, boolean value) {
        putBoolean(key, value);
        return this;
    }

    public final JSONObject build() {
        return getJson();
    }
}
