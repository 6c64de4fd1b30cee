/*
 * A HashMap of string keys with lenient typed accessors, used as the base of JsonMap. JSON text is
 * parsed by org.json and converted once into plain Java values. The typed getters all funnel
 * through toNumber, toBoolean or optString, so conversion rules live in one place. toJson walks
 * the same shapes back for toString. Many getters are aliases differing only in name or default.
 */
package com.evdavex.stable.json;

import com.evdavex.stable.config.JsonMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Base of JsonMap: a map of script or JSON values (nested objects are JsonMaps, arrays are Lists)
 * with typed getters. Getters without a default give null (objects) or the type's zero when the key
 * is absent or holds another type; numbers and numeric strings convert to the wanted type.
 */
public class RectArgs extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    public RectArgs() {
    }

    public RectArgs(Map map) {
        // Entries are copied as they are; nested org.json values or plain maps in the source are
        // not converted, unlike the String constructor.
        super(map);
    }

    public RectArgs(String json) throws JsonException {
        // Null text is rejected with the checked exception, so callers handle one exception type.
        if (json == null) {
            throw new JsonException("JSON text is null");
        }
        Object value;
        try {
            // nextValue reads one value of any JSON type, so a bare array or number parses and is
            // refused by the check below. A syntax error is rewrapped with its cause.
            value = new JSONTokener(json).nextValue();
        } catch (JSONException e) {
            throw new JsonException(e.getMessage(), e);
        }
        if (!(value instanceof JSONObject)) {
            throw new JsonException("Not a JSON object: " + json);
        }
        JSONObject object = (JSONObject) value;
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // opt gives the raw org.json value and fromJson converts it, so nested objects and
            // arrays become JsonMap and List here.
            put(key, fromJson(object.opt(key)));
        }
    }

    /**
     * Turns org.json values into JsonMap / List / plain values; JSONObject.NULL becomes null.
     */
    public static Object fromJson(Object value) {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            JsonMap map = new JsonMap();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, fromJson(object.opt(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = newSizedList(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.opt(i)));
            }
            return list;
        }
        // The key that held JSON null stays in the map with a null value, so has gives true while
        // isSet gives false.
        if (value == JSONObject.NULL) {
            return null;
        }
        // Strings, booleans and numbers pass through, keeping whatever Number type org.json
        // produced.
        return value;
    }

    public static <T> List<T> newList() {
        return new ArrayList<>();
    }

    public static <T> List<T> newSizedList(int size) {
        return new ArrayList<>(size);
    }

    public final void putChecked(String key, Object value) throws JsonException {
        // Unlike plain put, a null key is refused with the checked exception; a null value is
        // still stored.
        if (key == null) {
            throw new JsonException("Null key");
        }
        put(key, value);
    }

    public int length() {
        return size();
    }

    public boolean has(String key) {
        return containsKey(key);
    }

    public Object opt(String key) {
        return get(key);
    }

    public Object getRaw(String key) {
        return get(key);
    }

    public boolean contains(String key) {
        return containsKey(key);
    }

    /**
     * True when the key holds a value other than null.
     */
    public boolean isSet(String key) {
        return get(key) != null;
    }

    /**
     * True when the key is absent, null, or an empty string.
     */
    public boolean isValueEmpty(String key) {
        Object value = get(key);
        // Only CharSequence values are tested for length, so an empty list or the number 0 counts
        // as not empty.
        return value == null || (value instanceof CharSequence && ((CharSequence) value).length() == 0);
    }

    public boolean isEmptyObject() {
        return isEmpty();
    }

    public Object removeKey(String key) {
        return remove(key);
    }

    // ---- strings

    public String getString(String key) {
        return optString(key, null);
    }

    public String getString(String key, String fallback) {
        return optString(key, fallback);
    }

    public String readString(String key) {
        return optString(key, null);
    }

    public String getText(String key) {
        return optString(key, null);
    }

    public String getStringOrDefault(String key, String fallback) {
        return optString(key, fallback);
    }

    public String getValueOr(String key, String fallback) {
        return optString(key, fallback);
    }

    public String optString(String key) {
        // Defaults to an empty string, where getString and its aliases default to null.
        return optString(key, "");
    }

    public String optString(String key, String fallback) {
        Object value = get(key);
        if (value == null) {
            return fallback;
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            // Whole floating values print without a fraction: 3.0 gives "3" and -2.0 gives "-2",
            // while 2.5 stays "2.5". NaN fails the rint test, infinity is excluded, and magnitudes
            // from 1e15 up keep the double's own text.
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) {
                return String.valueOf((long) d);
            }
        }
        return value.toString();
    }

    // ---- numbers

    /**
     * The value as a Float (numbers, numeric strings, booleans as 1/0); null when absent or not numeric.
     */
    public Float getNumber(String key) {
        Number n = toNumber(get(key));
        return n != null ? n.floatValue() : null;
    }

    public Float getNumber(String key, float fallback) {
        Number n = toNumber(get(key));
        return n != null ? n.floatValue() : fallback;
    }

    /**
     * Numbers as they are, numeric strings parsed, booleans as 1/0; else null.
     */
    public static Number toNumber(Object value) {
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1 : 0;
        }
        if (value instanceof String) {
            // Surrounding whitespace is ignored, and a blank string counts as no number.
            String s = ((String) value).trim();
            if (s.isEmpty()) {
                return null;
            }
            try {
                // Text with no dot or exponent is parsed as a long, so "42" gives 42L at full
                // precision, while "4.2" and "4e2" go to parseDouble. "NaN", "Infinity", hex text
                // and integers beyond the long range fail and give null.
                if (s.indexOf('.') < 0 && s.indexOf('e') < 0 && s.indexOf('E') < 0) {
                    return Long.parseLong(s);
                }
                return Double.parseDouble(s);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    public Integer getInteger(String key) {
        Number n = toNumber(get(key));
        // intValue truncates toward zero with no range check: 2.9 gives 2, -2.9 gives -2, and
        // 3000000000 wraps to a negative int.
        return n != null ? n.intValue() : null;
    }

    public int getInteger(String key, int fallback) {
        Number n = toNumber(get(key));
        return n != null ? n.intValue() : fallback;
    }

    public Integer getInt(String key) {
        return getInteger(key);
    }

    public int getInt(String key, int fallback) {
        return getInteger(key, fallback);
    }

    public Integer optInteger(String key, int fallback) {
        return getInteger(key, fallback);
    }

    public Long getLong(String key) {
        Number n = toNumber(get(key));
        return n != null ? n.longValue() : null;
    }

    public Float getFloat(String key) {
        Number n = toNumber(get(key));
        return n != null ? n.floatValue() : null;
    }

    public float getFloat(String key, float fallback) {
        Number n = toNumber(get(key));
        return n != null ? n.floatValue() : fallback;
    }

    /**
     * The number under the key, or null when it has none.
     */
    public Float optFloat(String key) {
        return getFloat(key);
    }

    public Double getDouble(String key) {
        Number n = toNumber(get(key));
        return n != null ? n.doubleValue() : null;
    }

    // ---- booleans

    /**
     * Booleans as they are, "true"/"false" strings parsed, numbers true when not 0; else null.
     */
    public Boolean getBoolean(String key) {
        return toBoolean(get(key));
    }

    public static Boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            String s = ((String) value).trim();
            // Only true and false are accepted, in any case and with spaces around them; "yes" or
            // "1" as text give null.
            if ("true".equalsIgnoreCase(s)) {
                return Boolean.TRUE;
            }
            if ("false".equalsIgnoreCase(s)) {
                return Boolean.FALSE;
            }
            return null;
        }
        if (value instanceof Number) {
            // Any non-zero number is true, NaN included, because NaN never equals 0.
            return ((Number) value).doubleValue() != 0;
        }
        return null;
    }

    public boolean getBoolean(String key, boolean fallback) {
        Boolean b = getBoolean(key);
        return b != null ? b : fallback;
    }

    public Boolean getBooleanOrNull(String key) {
        return getBoolean(key);
    }

    public boolean getValueOr(String key, boolean fallback) {
        return getBoolean(key, fallback);
    }

    public boolean optBoolean(String key, boolean fallback) {
        return getBoolean(key, fallback);
    }

    // ---- containers

    public Object getObject(String key) {
        return get(key);
    }

    public List<Object> getArray(String key) {
        Object value = get(key);
        // A stored List is returned as the same instance, so changes through it alter this map;
        // the unchecked cast does not check element types.
        if (value instanceof List) {
            return (List<Object>) value;
        }
        if (value instanceof Object[]) {
            // An Object array is copied into a new list, so changes to that list do not reach the
            // map; any other value gives null.
            List<Object> list = newList();
            for (Object o : (Object[]) value) {
                list.add(o);
            }
            return list;
        }
        return null;
    }

    // ---- JSON text

    /**
     * JsonMaps and Maps become JSONObjects and Lists JSONArrays, so the text nests properly.
     */
    public static Object toJson(Object value) {
        // Any Map becomes a JSONObject, with keys turned to text by String.valueOf, so a null key
        // becomes the key "null".
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                try {
                    object.put(String.valueOf(e.getKey()), toJson(e.getValue()));
                } catch (JSONException ex) {
                    // NaN and infinite numbers have no JSON form: left out.
                }
            }
            return object;
        }
        if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object o : (List<?>) value) {
                array.put(toJson(o));
            }
            return array;
        }
        if (value == null) {
            // JSONObject.put removes a key whose value is Java null, so null becomes
            // JSONObject.NULL to keep the key in the output.
            return JSONObject.NULL;
        }
        return value;
    }

    @Override
    public String toString() {
        // A map holding a = 1 and b = a list of true and null prints as {"a":1,"b":[true,null]};
        // key order follows the HashMap and is not fixed.
        return toJson(this).toString();
    }
}
