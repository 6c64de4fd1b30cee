/*
 * Keeps view names in insertion order, so toString lists them as they were added, each view's
 * ValueMap serialized through JSONObject's map constructor.
 */
package com.evdavex.stable.event;

import com.evdavex.stable.values.ValueMap;

import org.json.JSONObject;

import java.util.LinkedHashMap;

/**
 * The attributes of the named views of a page (a list cell or swiper item template), by view
 * name; toString gives it as a json object, the template OperatorRegistry.bindItem reads.
 */
public class PageState extends LinkedHashMap<String, ValueMap> {

    public static class Entry extends ValueMap {
    }

    @Override
    public String toString() {
        return new JSONObject(this).toString();
    }
}
