/*
 * Parses a call's argument text once into a JSONObject and serves it through the JsonContext
 * getters; each getter falls back to a default when the text was empty or not valid JSON. Results
 * go back through a callback script built from the cbId read at construction, evaluated on the
 * main thread in the host page. Without a host or a cbId, or after interrupt, results are silently
 * dropped. The success and error forms differ only in how they turn values into script text before
 * that common path.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;
import android.webkit.ValueCallback;

import com.evdavex.stable.bridge.JsonContext;
import com.evdavex.stable.json2.JsonArrayView;
import com.evdavex.stable.json2.JsonArrayWrapper;
import com.evdavex.stable.json2.JsonObjectWrapper;
import com.evdavex.stable.json2.PageHost;
import com.evdavex.stable.prefs.MainThread;
import com.evdavex.stable.util2.StringUtils;
import com.evdavex.stable.web2.UrlHelper;
import com.uzmap.pkg.uzcore.UZWebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The arguments of one call from a page, and the way back to it. The page's script gives the
 * call's arguments as a JSON object; a callback of the call is named by its "cbId" member, and
 * each result reaches the page as a call of {@link #CALLBACK_FUNCTION} evaluated in the page:
 * {@code api.callback(cbId, ret, err, del)}, where del tells the page to forget the callback.
 */
public class UZModuleContext implements JsonContext {

    public static final String CALLBACK_KEY = "cbId";
    public static final String CALLBACK_FUNCTION = "api.callback";

    /**
     * Protected and not final; the posted runnable reads this field again when it runs, so results
     * go to whatever host is set at that moment.
     */
    protected PageHost host;
    private final JSONObject json;
    private final String callbackId;
    /**
     * Never cleared once set, so interrupt is permanent for this context.
     */
    private boolean interrupted;

    public UZModuleContext() {
        this(null, null);
    }

    public UZModuleContext(String json, PageHost host) {
        this.host = host;
        JSONObject parsed = null;
        if (!StringUtils.isEmpty(json)) {
            try {
                // Text that is not a JSON object, such as "[1,2]" or "{a:", throws here, leaving
                // json null so every getter returns its default.
                parsed = new JSONObject(json);
            } catch (JSONException e) {
                parsed = null;
            }
        }
        this.json = parsed;
        // cbId is read with optString, so a numeric id 5 becomes "5"; with no cbId member
        // callbackId stays null and no result can ever reach the page.
        this.callbackId = parsed != null && parsed.has(CALLBACK_KEY) ? parsed.optString(CALLBACK_KEY) : null;
    }

    /** True when the call came without arguments. */
    public boolean empty() {
        return json == null || json.length() == 0;
    }

    public PageHost getHost() {
        return host;
    }

    /** The page the call came from, when it is one. */
    public UZWebView getWebView() {
        return host instanceof UZWebView ? (UZWebView) host : null;
    }

    public Context getContext() {
        return host != null ? host.getContext() : null;
    }

    public JsonContext getJSONContext() {
        // Passes the parsed object to the wrapper; that object is null when the input was empty or
        // malformed.
        return new JsonObjectWrapper(json);
    }

    /**
     * The path as a file or URL the program can open: the page's own schemes and relative paths
     * are resolved against the page.
     */
    public String makeRealPath(String path) {
        // Null and empty paths are returned as given.
        if (StringUtils.isEmpty(path)) {
            return path;
        }
        // A host of type com.uzmap.pkg.uzcore.a resolves the path itself through its e method.
        // Other hosts with settings go through UrlHelper with their widget info, and a host
        // without settings gets the path back unchanged.
        if (host instanceof com.uzmap.pkg.uzcore.a) {
            return ((com.uzmap.pkg.uzcore.a) host).e(path);
        }
        if (host != null && host.getSettings() != null) {
            return UrlHelper.resolveUrl(path, host.getSettings().getWidgetInfo());
        }
        return path;
    }

    /** Stops all later results of this call from reaching the page. */
    public void interrupt() {
        interrupted = true;
    }

    /** The only result of the call: the page forgets the callback after it. */
    public void success(JSONObject ret) {
        success(ret, true);
    }

    public void success(JSONObject ret, boolean delete) {
        // A null result is sent as the script literal null, and err is always the literal null on
        // success.
        callback(ret != null ? ret.toString() : "null", "null", delete);
    }

    public void success(JSONArray ret, boolean delete) {
        callback(ret != null ? ret.toString() : "null", "null", delete);
    }

    /**
     * A text result: with isJson set and a JSON object or array as text, the page gets that value;
     * otherwise it gets the text as a string.
     */
    public void success(String ret, boolean isJson, boolean delete) {
        // Examples: ("{\"a\":1}", true) sends {"a":1} as an object. ("abc", true) fails the JSON
        // test and is sent as "abc". ("5", true) is valid JSON but is neither an object nor an
        // array, so it is sent quoted as "5".
        String value = ret == null ? "null" : isJson && isJsonText(ret) ? ret : JSONObject.quote(ret);
        callback(value, "null", delete);
    }

    private static boolean isJsonText(String text) {
        try {
            JSONTokener tokener = new JSONTokener(text);
            tokener.nextValue();
            // nextClean returns 0 only at the end of input, so anything after the first value, as
            // in "{} x", marks the text as not JSON.
            if (tokener.nextClean() != 0) {
                return false;
            }
            String trimmed = text.trim();
            // Only objects and arrays count, so bare numbers, booleans and strings are sent quoted
            // as text.
            return trimmed.startsWith("{") || trimmed.startsWith("[");
        } catch (JSONException e) {
            return false;
        }
    }

    public void success(boolean ret, boolean delete) {
        callback(String.valueOf(ret), "null", delete);
    }

    /** The call failed: err reaches the page's callback, which is then forgotten. */
    public void error(JSONObject err) {
        error(null, err, true);
    }

    public void error(JSONObject ret, JSONObject err, boolean delete) {
        // Both ret and err reach the page, and a missing one becomes the literal null.
        callback(ret != null ? ret.toString() : "null", err != null ? err.toString() : "null", delete);
    }

    /** The script that hands one result to the page's callback; null when there is no callback. */
    public String callbackScript(String ret, String err, boolean delete) {
        if (callbackId == null) {
            return null;
        }
        // The id is JSON-quoted, but ret and err are inserted as they are, so callers must pass
        // valid script literals. With cbId 7, ret {} and no error, this builds
        // api.callback("7",{},null,true);.
        return CALLBACK_FUNCTION + "(" + JSONObject.quote(callbackId) + "," + ret + "," + err + ","
                + delete + ");";
    }

    private void callback(String ret, String err, boolean delete) {
        // Checked when each result is sent, so a result sent after interrupt is dropped even while
        // the call is still working.
        if (interrupted || host == null) {
            return;
        }
        final String script = callbackScript(ret, err, delete);
        if (script == null) {
            return;
        }
        // Evaluation is posted to the main thread so that results can be sent from any thread.
        MainThread.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                host.evaluateJavascript(script, null);
            }
        });
    }

    @Override
    public String getUrl() {
        return host != null ? host.getCurrentUrl() : null;
    }

    @Override
    public boolean has(String name) {
        return json != null && json.has(name);
    }

    @Override
    public Object opt(String name) {
        return json != null ? json.opt(name) : null;
    }

    @Override
    public boolean optBoolean(String name) {
        return json != null ? json.optBoolean(name) : false;
    }

    @Override
    public int optInt(String name) {
        return json != null ? json.optInt(name) : 0;
    }

    @Override
    public double optDouble(String name) {
        // Without arguments, a missing double reads as NaN rather than 0, matching
        // JSONObject.optDouble.
        return json != null ? json.optDouble(name) : Double.NaN;
    }

    @Override
    public long optLong(String name) {
        return json != null ? json.optLong(name) : 0L;
    }

    @Override
    public String optString(String name) {
        return json != null ? json.optString(name) : "";
    }

    @Override
    public boolean optBoolean(String name, boolean defaultValue) {
        return json != null ? json.optBoolean(name, defaultValue) : defaultValue;
    }

    @Override
    public int optInt(String name, int defaultValue) {
        return json != null ? json.optInt(name, defaultValue) : defaultValue;
    }

    @Override
    public double optDouble(String name, double defaultValue) {
        return json != null ? json.optDouble(name, defaultValue) : defaultValue;
    }

    @Override
    public long optLong(String name, long defaultValue) {
        return json != null ? json.optLong(name, defaultValue) : defaultValue;
    }

    @Override
    public String optString(String name, String defaultValue) {
        // isNull is checked first because JSONObject.optString turns a JSON null member into the
        // text "null"; here such a member yields defaultValue instead.
        if (json == null || json.isNull(name)) {
            return defaultValue;
        }
        return json.optString(name, defaultValue);
    }

    @Override
    public JsonContext optJSONContext(String name) {
        JSONObject obj = optJSONObject(name);
        return obj != null ? new JsonObjectWrapper(obj) : null;
    }

    @Override
    public JSONObject optJSONObject(String name) {
        return json != null ? json.optJSONObject(name) : null;
    }

    @Override
    public JSONArray optJSONArray(String name) {
        return json != null ? json.optJSONArray(name) : null;
    }

    @Override
    public JsonArrayView optJSONBundle(String name) {
        JSONArray array = optJSONArray(name);
        return array != null ? new JsonArrayWrapper(array) : null;
    }

    @Override
    public void set(String key, Object value) {
        if (json != null) {
            try {
                // A failing put, such as one with a NaN or infinite double, is ignored. With no
                // parsed arguments the value is dropped.
                json.put(key, value);
            } catch (JSONException e) {
            }
        }
    }

    @Override
    public int length() {
        return json != null ? json.length() : 0;
    }

    @Override
    public boolean isNull(String name) {
        // With no arguments, every name counts as null.
        return json == null || json.isNull(name);
    }

    @Override
    public JSONObject asJSONObject() {
        // Returns the live object, so changes made by the caller show in later getters and in
        // callbacks built from it; it is null when there were no valid arguments.
        return json;
    }

    @Override
    public String toString() {
        // Empty or malformed input prints as {} rather than null.
        return json != null ? json.toString() : "{}";
    }
}
