/*
 * Parses one listener's JSON options into a name, an extra object and the raw extra value, and
 * hands them to the event dispatcher through the handler interface. The dispatcher files the
 * listener by getName and getPriority and later calls onEvent, which answers the page callback
 * with success. getEventData builds the payload {value: extra} that a raised event carries.
 */
package com.evdavex.stable.page;

import com.evdavex.stable.frame2.EventHandlers;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;

/**
 * A page's event listener from addEventListener / removeEventListener: the event name, its extra
 * options and the page callback that each raised event is sent to.
 */
public class TouchEvent extends UZModuleContext implements EventHandlers.EventHandler {
    public String name;
    private JSONObject extra;
    private Object extraValue;

    public TouchEvent(String json, UZWebView webView) {
        super(json, webView);
        readOptions();
    }

    private void readOptions() {
        // With no options every field stays null, so isConsumed reports true and getInt and
        // getPriority give 0.
        if (empty()) {
            return;
        }
        name = optString("name", null);
        extra = optJSONObject("extra");
        // The raw value is kept apart from the object form because extra may also be a string or
        // number, which optJSONObject turns into null.
        extraValue = opt("extra");
    }

    /**
     * A listener without a name has nothing to listen to.
     */
    public boolean isConsumed() {
        return name == null || name.length() == 0;
    }

    /**
     * Reads a number from the extra options, e.g. threshold of scrolltobottom or timeout of
     * appidle; 0 when absent.
     */
    public int getInt(String key) {
        return extra != null ? extra.optInt(key) : 0;
    }

    /**
     * What the listeners of a sent event get: {value: extra}.
     */
    public JSONObject getEventData() {
        JSONObject data = new JSONObject();
        try {
            // An absent extra becomes JSON null, so the value key is always present; if put
            // throws, the object goes back empty.
            data.put("value", extraValue != null ? extraValue : JSONObject.NULL);
        } catch (Exception e) {
        }
        return data;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Sends the event to the page; the callback is kept for the next one.
     */
    @Override
    public boolean onEvent(Object data) {
        // A payload that is not a JSONObject, null included, is sent as an empty object.
        JSONObject ret = data instanceof JSONObject ? (JSONObject) data : new JSONObject();
        success(ret, false);
        return true;
    }

    @Override
    public boolean allowsMultiple() {
        return false;
    }

    @Override
    public int getPriority(String key) {
        // Priority reads the same extra key as getInt, so a missing key or missing extra gives
        // priority 0.
        return getInt(key);
    }
}
