/*
 * Reads the pull-to-refresh header options from the json a script passed, over the default colors
 * and strings set in the field initializers. Colors are parsed only when their key is present and
 * not null. Text fields fall back to their current default through optString. updateTime,
 * showUpdateTime and arrowImage are read each time, giving null, false and null when their keys
 * are absent.
 */
package com.evdavex.stable.events;

import com.evdavex.stable.appcontext.UiStrings;
import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * Options of setRefreshHeaderInfo for the default pull-to-refresh header. Keys: bgColor, textColor,
 * pullText, releaseText, loadingText, updateTime, showUpdateTime, arrowImage. Missing keys keep the
 * header's own defaults.
 */
public class RefreshArgs extends UZModuleContext {
    public int textColor = -9600871;
    public int backgroundColor = -4461415;
    public String pullText = UiStrings.pullToRefreshHint;
    public String releaseText = UiStrings.releaseToRefreshHint;
    public String loadingText = UiStrings.refreshingLabel;
    public String updateTime;
    public boolean showUpdateTime;
    public String arrowImage;

    public RefreshArgs(String json, UZWebView webView) {
        super(json, webView);
        readOptions();
    }

    private void readOptions() {
        // An empty option set leaves every field at its initializer value.
        if (empty()) {
            return;
        }
        if (!isNull("textColor")) {
            textColor = UZCoreUtil.parseColor(optString("textColor"));
        }
        if (!isNull("bgColor")) {
            backgroundColor = UZCoreUtil.parseColor(optString("bgColor"));
        }
        pullText = optString("pullText", pullText);
        releaseText = optString("releaseText", releaseText);
        loadingText = optString("loadingText", loadingText);
        updateTime = optString("updateTime", null);
        showUpdateTime = optBoolean("showUpdateTime", false);
        // A relative path is resolved against the page, like other image options.
        arrowImage = isNull("arrowImage") ? null : makeRealPath(optString("arrowImage"));
    }
}
