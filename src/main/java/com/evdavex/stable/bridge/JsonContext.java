/*
 * Interface over JSON-shaped data tied to a URL: presence and null checks, typed reads with or
 * without a caller-chosen default, nested objects, arrays and contexts, writes through set, and
 * export as a JSONObject.
 */
package com.evdavex.stable.bridge;

import com.evdavex.stable.json2.JsonArrayView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 从 JSONObject 到模块层的统一上下文
 * 
 */
public interface JsonContext {
	String getUrl();
	
    boolean has(String name);

	Object opt(String name);

    boolean optBoolean(String name);

	int optInt(String name);

	double optDouble(String name);

	long optLong(String name);

	String optString(String name);
	
    /**
     * These overloads let the caller choose the value returned when a name is missing or unusable.
     */
    boolean optBoolean(String name, boolean defaultValue);

	int optInt(String name, int defaultValue);

	double optDouble(String name, double defaultValue);

	long optLong(String name, long defaultValue);

	String optString(String name, String defaultValue);

	JsonContext optJSONContext(String name);
	
	JSONObject optJSONObject(String name);
	
    JSONArray optJSONArray(String name);

    JsonArrayView optJSONBundle(String name);

    void set(String key,Object value);

	int length();
    boolean isNull(String name);
	
	JSONObject asJSONObject();
}
