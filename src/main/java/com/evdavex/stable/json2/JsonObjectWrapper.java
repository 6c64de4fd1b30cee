/*
 * Implements JsonContext over an org.json JSONObject that may be null. Every accessor checks for
 * null and falls back to a default: false, NaN, 0, "", null, or true for isNull. That lets the
 * shared EMPTY instance behave like an empty object. Nested objects and arrays are wrapped in new
 * wrappers when asked for. parse returns EMPTY for empty or unparseable text instead of throwing.
 */
package com.evdavex.stable.json2;

import com.evdavex.stable.bridge.JsonContext;
import com.evdavex.stable.util2.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectWrapper implements JsonContext {
  private JSONObject json;

  /**
   * Shared instance. Because its json is null, set does nothing, so callers cannot change it.
   */
  public static final JsonContext EMPTY = new JsonObjectWrapper();


  @Override
  public final boolean optBoolean(String key) {
    return json != null ? json.optBoolean(key) : false;
  }

  @Override
  public final double optDouble(String key) {
    // NaN marks a missing or non-numeric value, so callers need Double.isNaN to detect it.
    return json != null ? json.optDouble(key) : Double.NaN;
  }

  public final Object getValue( String key ) {
    return json != null ? json.opt(key) : null ;
  }

  @Override
  public final JSONObject optJSONObject(String key) {
    return json != null ? json.optJSONObject(key) : null;
  }

  @Override
  public final String optString(String key) {
    return json != null ? json.optString(key) : "";
  }

  @Override
  public final int optInt(String key) {
      return json != null ? json.optInt(key) : 0;
  }

  @Override
  public final boolean isNull( String key ) {
      // With no backing object every key counts as null.
      return json != null ? json.isNull( key ) : true;
  }

  @Override
  public final boolean optBoolean(String key, boolean defaultValue) {
    return json != null ? json.optBoolean(key, defaultValue) : defaultValue;
  }

  @Override
  public final double optDouble(String key, double defaultValue) {
      return json != null ? json.optDouble(key, defaultValue) : defaultValue;
  }

  @Override
  public final int optInt(String key, int defaultValue) {
    return json != null ? json.optInt(key, defaultValue) : defaultValue;
  }

  @Override
  public final long optLong(String key) {
    return json != null ? json.optLong(key) : 0L;
  }

  @Override
  public final long optLong(String key, long defaultValue) {
    return json != null ? json.optLong(key, defaultValue) : defaultValue;
  }

  @Override
  public final String optString( String key, String defaultValue) {
    return json != null ? json.optString(key, defaultValue) : defaultValue;
  }

  @Override
  public JsonContext optJSONContext(String key) {
    JSONObject jobjc = optJSONObject(key) ;
    // Returns null when the key is missing or its value is not an object.
    return jobjc!=null ? new JsonObjectWrapper( jobjc ) : null ;
  }

  @Override
  public final JSONArray optJSONArray(String key) {
    return json != null ? json.optJSONArray(key) : null;
  }

  @Override
  public final JsonArrayView optJSONBundle(String key) {
    JSONArray jarray = optJSONArray( key ) ;
    if( jarray != null ) {
      return new JsonArrayWrapper( jarray ) ;
    }
    return null ;
  }

  @Override
  public int length() {
    return json != null ? json.length() : 0 ;
  }

  public static final JsonContext wrap( JSONObject json ) { return new  JsonObjectWrapper( json ) ; }

  public JsonObjectWrapper() {

  }

  public JsonObjectWrapper(JSONObject json) {
    this.json = json;
  }

  @Override
  public String toString() {
    return json != null ? json.toString() : "{}" ;
  }

  @Override
  public JSONObject asJSONObject() {
    // Returns the backing object itself, which is null for EMPTY. Changes made to it show through
    // this wrapper.
    return json ;
  }

  @Override
  public String getUrl() {
    return null;
  }

  @Override
  public final boolean has(String key) {
    return json != null ? json.has(key) : false;
  }

  @Override
  public Object opt(String key) {
    return getValue( key ) ;
  }

  @Override
  public void set(String key, Object value) {
    // Does nothing on a wrapper with a null backing object. A JSONException from put, such as for
    // a non-finite number, is printed and swallowed.
    if( json != null) {
      try {
        json.put( key, value );
      } catch( JSONException e ) {
        e.printStackTrace();
      }
    }
  }

  public static final JsonContext parse( String text ) {
    // Text that StringUtils.isEmpty accepts skips parsing and returns the shared EMPTY.
    if( StringUtils.isEmpty( text ) ) {
      return EMPTY;
    }

    try {
      return wrap( new JSONObject( text ) );
    } catch ( Exception e ) {
      e.printStackTrace();
    }

    return EMPTY;
  }
}
