/*
 * Implements JsonArrayView over an org.json JSONArray that may be null. When it is null, every
 * accessor returns its default, length is 0 and the text is "[]", which is how EMPTY behaves.
 * getLong and getString turn missing or unconvertible entries into 0 and "" through the opt
 * methods.
 */
package com.evdavex.stable.json2;

import com.evdavex.stable.bridge.JsonContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonArrayWrapper implements JsonArrayView  {
    private JSONArray array;

    public static final JsonArrayView  EMPTY = new JsonArrayWrapper() ;

    @Override
    public JsonContext getObject(int index) {
        // A non-object entry or an out-of-range index gives null rather than an empty wrapper.
        JSONObject jobj = array!=null?array.optJSONObject( index ):null ;
        return jobj!=null?new JsonObjectWrapper( jobj ):null;
    }

    public long optLong(int  index, long defaultVal){
            return array!=null ? array.optLong(index, defaultVal) : defaultVal;
    }

    @Override
    public String optString(int index, String defaultVal) {
        return array!=null ? array.optString( index, defaultVal ) : defaultVal ;
    }

    @Override
    public long getLong(int index) {
        return optLong( index, 0L );
    }

    @Override
    public String getString(int index) {
        return optString( index, "" );
    }

    public static final JsonArrayView wrap( JSONArray ar ) {
        // wrap(null) gives a wrapper that behaves like EMPTY.
        return new JsonArrayWrapper( ar );
    }

    public JsonArrayWrapper() {

    }

    public JsonArrayWrapper(JSONArray array) {
        this.array = array;
    }

    @Override
    public int length() {
        return array!=null?array.length():0 ;
    }

    @Override
    public String toString() {
        return array != null ? array.toString() : "[]" ;
    }
}
