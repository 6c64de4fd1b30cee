/*
 * Name/value pair with a required name and any value, read back as a string through getValue, with
 * null read as "". toQueryString joins a list into name=value entries separated by "&", optionally
 * passing values through ParamEncoder. toJson copies non-empty pairs into a JSONObject and wraps
 * it in a CipherValue with the given key and iv.
 */
package com.evdavex.stable.json;

import com.evdavex.stable.codec.ParamEncoder;
import com.evdavex.stable.crypto.CipherValue;
import com.evdavex.stable.util2.StringUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 键值对格式
 */
public class NameValuePair implements Cloneable {

    private final String name;
    private final Object value;

    public String getName() {
        return name;
    }

    /**
     * Passes null for both cipher key and iv.
     */
    public static Object toJson(List<NameValuePair> params) {
        return toJson(params, null, null);
    }

    public static Object toJson(List<NameValuePair> params, String key, String iv) {
        // A null or empty list gives null, not an empty CipherValue.
        if (params == null || params.isEmpty()) {
            return null;
        }
        JSONObject json = new JSONObject();
        int count = params.size();
        for (int i = 0; i < count; i++) {
            NameValuePair nvp = params.get(i);
            String name = nvp.getName();
            String value = nvp.getValue();
            // Pairs with an empty name or value are dropped, including null values, which getValue
            // turns into "". A later duplicate name replaces the earlier one, because put
            // overwrites.
            if (StringUtils.isEmpty((CharSequence) name) || StringUtils.isEmpty((CharSequence) value)) {
                continue;
            }
            try {
                json.put(name, value);
            } catch (JSONException e) {
                // A failed put is printed and that pair is skipped; the loop goes on.
                e.printStackTrace();
            }
        }
        CipherValue cipherValue = new CipherValue(json);
        cipherValue.setCipherParams(key, iv);
        return cipherValue;
    }

    public static String toQueryString(List<NameValuePair> params, boolean paramsEncrypt) {
        if (params == null || params.isEmpty()) {
            return null;
        }
        StringBuffer query = new StringBuffer();
        int count = params.size();
        for (int i = 0; i < count; i++) {
            NameValuePair nvp = params.get(i);
            String name = nvp.getName();
            String value = nvp.getValue();
            // Entries with an empty name are skipped, while an empty value still writes "name=".
            if (StringUtils.isEmpty((CharSequence) name)) {
                continue;
            }
            if (value == null) {
                value = "";
            }
            query.append(name).append("=");
            if (paramsEncrypt) {
                // Values that ParamEncoder already reports as encoded are not encoded twice.
                // Without paramsEncrypt, values are appended as they are.
                if (!ParamEncoder.isEncoded(value)) {
                    value = ParamEncoder.encode(value);
                }
            }
            query.append(value);
            if (i < count - 1) {
                query.append("&");
            }
        }
        return query.toString();
    }

    /**
     * Constructor using a {@code name} and a {@code value}
     *
     */
    public NameValuePair(final String name, final Object value) {
        super();
        // Only the name is required; the value may be null.
        if (name == null) {
            throw new IllegalArgumentException("name may not be null");
        }
        this.name = name;
        this.value = value;
    }

    public String getValue() {
        // Calls toString on each read, so the text follows the value object's current state.
        return this.value != null ? this.value.toString() : "";
    }

    @Override
    public String toString() {
        // Uses the raw value, so a null value prints "null", unlike getValue.
        return "{" + this.name + "=" + this.value + "}";
    }
}
