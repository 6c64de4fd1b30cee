/*
 * Serves scripts to pages. The api script is loaded lazily and cached in a singleton. The app's
 * id, name and version are given as a JSON string, and read returns the text of a script file
 * resolved against the calling page. None of these throws to its caller: a failed api script load
 * becomes an empty string, missing settings become {}, and read returns a string starting with
 * "error:".
 */
package com.evdavex.stable.script;

import com.evdavex.stable.json2.PageHost;
import com.evdavex.stable.identity.AppSettings;
import com.evdavex.stable.util2.FileUtils;
import com.evdavex.stable.util2.StringUtils;
import com.evdavex.stable.web2.AppLifecycle;
import com.evdavex.stable.web2.CodesHelper;

import org.json.JSONObject;

/**
 * The scripts the runtime gives pages: the name its JavaScript interface is registered under,
 * the page's api script and the scripts pages require.
 */
public class ScriptProvider {

    /** The name of the page's JavaScript interface (the ApiModule). */
    public static final String MODULE_NAME = "apiBridge";

    /**
     * Created on the first getInstance; the synchronized accessor keeps two threads from creating
     * two instances.
     */
    private static ScriptProvider sInstance;
    /**
     * Null until the first getScripts and never null afterwards, so the asset is loaded at most
     * once, even when loading fails.
     */
    private String pageScript;

    public static synchronized ScriptProvider getInstance() {
        if (sInstance == null) {
            sInstance = new ScriptProvider();
        }
        return sInstance;
    }

    public static String getModuleName() {
        return MODULE_NAME;
    }

    /**
     * The api script injected into pages, from the app's protected asset; empty when the app
     * carries none.
     */
    public static String getPageScript() {
        return getInstance().getScripts();
    }

    public synchronized String getScripts() {
        if (pageScript == null) {
            String script = null;
            try {
                script = CodesHelper.loadDecryptedAsset();
            } catch (Exception e) {
                script = null;
            }
            // Caching "" on failure means a failing asset is not retried on later calls.
            pageScript = script != null ? script : "";
        }
        return pageScript;
    }

    /** The app's id, name and version as JSON text, for scripts that set themselves up. */
    public static String getBaseConfig() {
        AppLifecycle lifecycle = AppLifecycle.peekInstance();
        // Before the lifecycle exists, or while it has no current config, the result is the empty
        // object {}.
        AppSettings settings = lifecycle != null ? lifecycle.getCurrentConfig() : null;
        JSONObject json = new JSONObject();
        try {
            if (settings != null) {
                json.put("id", settings.id);
                json.put("name", settings.name);
                json.put("version", settings.version);
            }
        } catch (Exception e) {
        }
        return json.toString();
    }

    /**
     * The text of the script at path, resolved against the page; "error:" and the reason when it
     * cannot be read.
     */
    public static String read(PageHost page, String path) {
        if (StringUtils.isEmpty(path)) {
            return "error: no path";
        }
        String real = path;
        // Only a page that is a com.uzmap.pkg.uzcore.a can resolve the path; in every other case,
        // including when e returns null, the path is used as given.
        if (page instanceof com.uzmap.pkg.uzcore.a) {
            String resolved = ((com.uzmap.pkg.uzcore.a) page).e(path);
            if (resolved != null) {
                real = resolved;
            }
        }
        try {
            String text = FileUtils.readTextFromPath(real, "UTF-8");
            // A null text becomes "error: " followed by the resolved path and "not found", so
            // callers tell a failure by the "error:" prefix.
            return text != null ? text : "error: " + real + " not found";
        } catch (Exception e) {
            return "error: " + e.getMessage();
        }
    }
}
