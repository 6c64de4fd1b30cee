/*
 * Turns org.json values into flat lists of name/value pairs. flattenObject and flattenArray
 * recurse into each other and build bracketed names. toPairs flattens only one level and repeats a
 * name for each non-null array item. wrapJson only forwards to LoadOptionsParser.
 */
package com.evdavex.stable.json;

import com.evdavex.stable.util2.LoadOptions;
import com.evdavex.stable.util2.LoadOptionsParser;
import com.evdavex.stable.util2.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonFlattener {

    /**
     * Flattens nested JSON into bracketed names, e.g. key "a" with {"b":{"c":1}} gives "a[b][c]"=1.
     */
    public static List<NameValuePair> flattenObject(String key, JSONObject json) {
        List<NameValuePair> result = new ArrayList<>();
        Iterator<String> itor = json.keys();
        while (itor.hasNext()) {
            String name = itor.next();
            Object value = json.opt(name);
            // With an empty key, top-level names stay bare, so flattenObject("", {"x":1}) gives
            // x=1.
            if (!StringUtils.isEmpty((CharSequence) key)) {
                // For example, key "a" and name "b" become "a[b]", which then becomes the prefix
                // for any deeper level.
                name = key + "[" + name + "]";
            }
            if (value instanceof JSONObject) {
                result.addAll(flattenObject(name, (JSONObject) value));
            } else if (value instanceof JSONArray) {
                result.addAll(flattenArray(name, (JSONArray) value));
            } else {
                result.add(new NameValuePair(name, value));
            }
        }
        return result;
    }

    public static List<NameValuePair> flattenArray(String key, JSONArray jsonArray) {
        List<NameValuePair> result = new ArrayList<>();
        int itemCount = jsonArray.length();
        for (int i = 0; i < itemCount; i++) {
            Object item = jsonArray.opt(i);
            if (item instanceof JSONObject) {
                // Nested containers keep their index: key "a" with an object {"b":1} at index 2
                // gives "a[2][b]".
                result.addAll(flattenObject(key + "[" + i + "]", (JSONObject) item));
            } else if (item instanceof JSONArray) {
                result.addAll(flattenArray(key + "[" + i + "]", (JSONArray) item));
            } else {
                // Scalar items drop their index and share "key[]": key "a" with [1,2] gives a[]=1
                // and a[]=2. An empty key stays empty.
                String name = !StringUtils.isEmpty((CharSequence) key) ? key + "[]" : key;
                result.add(new NameValuePair(name, item));
            }
        }
        return result;
    }

    public static LoadOptions wrapJson(JSONObject params) {
        return LoadOptionsParser.parse(params);
    }

    public static List<NameValuePair> toPairs(JSONObject params) {
        // A null or empty object yields null rather than an empty list.
        if (params == null || params.length() == 0) {
            return null;
        }
        List<NameValuePair> pairs = new ArrayList<>(params.length());
        Iterator<String> it = params.keys();
        while (it.hasNext()) {
            String name = it.next();
            Object value = params.opt(name);
            if (value == null) {
                continue;
            }
            // Arrays are expanded once: {"t":[1,2]} gives t=1 and t=2. Nested objects inside stay
            // whole values.
            if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                int itemCount = array.length();
                for (int i = 0; i < itemCount; i++) {
                    Object item = array.opt(i);
                    if (item != null) {
                        pairs.add(new NameValuePair(name, item));
                    }
                }
            } else {
                // Objects are not flattened here; the whole value becomes one pair.
                pairs.add(new NameValuePair(name, value));
            }
        }
        return pairs;
    }
}
