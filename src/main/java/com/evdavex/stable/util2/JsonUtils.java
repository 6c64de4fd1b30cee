/*
 * Converts between org.json values and Java lists, string arrays and LoadOptions maps, and parses
 * strings without throwing. Null input maps to a shared empty constant, to null, or to a caller
 * default, depending on the method.
 */
package com.evdavex.stable.util2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonUtils
{
    /**
     * Returned for every null input, so callers must treat it as read-only.
     */
    static final JSONArray EMPTY_ARRAY = new JSONArray();
    static final String[] EMPTY_STRINGS = new String[0];

    public static final JSONArray toJsonArray(List<? extends Object> list) {
        if (list == null) {
            return JsonUtils.EMPTY_ARRAY;
        }

        int count = list.size();
        JSONArray array = new JSONArray();
        for (int i = 0; i < count; ++i) {
            Object value = list.get(i);
            if (value == null) {
                // Java null becomes JSONObject.NULL, so the index holds an explicit JSON null.
                value = JSONObject.NULL;
            }
            array.put(value);
        }

        return array;
    }

    public static final String[] toStringArray(JSONArray array) {
        if (array == null) {
            return JsonUtils.EMPTY_STRINGS;
        }

        int count = array.length();
        StringCollector collector = new StringCollector(count);

        for (int i = 0; i < count; ++i) {
            // Non-string elements are converted to their string form, and empty entries are
            // dropped, so ["a", "", "b"] gives ["a", "b"].
            String value = array.optString(i, null);
            if (StringUtils.isEmpty(value)){
                continue;
            }
            collector.add(value);
        }
        return collector.toArray();
    }

    /**
     * Elements are returned as stored and cast unchecked to T, so a wrong T fails only where an
     * element is used; a null array gives null, unlike toStringArray.
     */
    public static final <T> List<T> toList(JSONArray array) {
        if (array == null) {
            return null;
        }
        int count = array.length();
        List<T> list = new ArrayList(count);
        for (int i = 0; i < count; ++i) {
            T value= (T)array.opt(i);
            list.add(value);
        }
        return list;
    }

    public static final String[] toStringArrayFiltered(JSONArray array, StringUtils.Transform transform) {
        if (array == null) {
            return JsonUtils.EMPTY_STRINGS;
        }

        int count = array.length();
        StringCollector collector = new StringCollector(count);

        for (int i = 0; i < count; ++i) {
            String value = array.optString(i, null);
            if (StringUtils.isEmpty(value)){
                continue;
            }

            // The transform runs only on non-empty values, and an empty result is dropped too; a
            // null transform keeps values as they are.
            String filtered = transform != null ? transform.apply(value) : value;
            if (StringUtils.isEmpty(filtered)){
                continue;
            }

            collector.add(filtered);
        }
        return collector.toArray();
    }

    /**
     * A null or empty object gives null, not an empty map; each value is its string form from
     * optString, so 1 becomes "1", and entries with empty keys are skipped.
     */
    public static LoadOptions toStringMap(JSONObject json) {
        if (json == null || json.length() == 0){
            return null;
        }

        LoadOptions map = new LoadOptions();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String value = json.optString(key);
            if (StringUtils.isEmpty(key)){
                continue;
            }
            if (value == null) {
                value = "";
            }
            map.put(key, value);
        }
        return map;
    }

    public static JSONObject parseObject(String jsonString) {
        return parseObjectOrDefault(jsonString, null);
    }

    public static JSONArray parseArray(String jsonString) {
        return parseArrayOrDefault(jsonString, null);
    }

    /**
     * Any exception while parsing, including one from null input, returns defValue.
     */
    public static JSONArray parseArrayOrDefault(String jsonString, JSONArray defValue) {
        try {
            return new JSONArray(jsonString);
        } catch (Exception e) {
            return defValue;
        }
    }

    public static JSONObject wrapAsObject(String name, Object value) {
        try {
            JSONObject parent = new JSONObject();
            parent.put(name, value);
            return parent;
        } catch (Exception e) {
            // Any failure yields an empty object rather than null.
            return new JSONObject();
        }
    }

    public static JSONObject parseObjectOrDefault(String jsonString, JSONObject defValue) {
        try {
            return new JSONObject(jsonString);
        } catch (Exception e) {
            return defValue;
        }
    }

    /**
     * Only a JSON object is tried; an array string or invalid text comes back as the input String,
     * so the result is either a JSONObject or the argument itself.
     */
    public static Object parseAny(String argStr) {
        try {
            return new JSONObject(argStr);
        } catch (Exception e) {
            return argStr;
        }
    }
}
