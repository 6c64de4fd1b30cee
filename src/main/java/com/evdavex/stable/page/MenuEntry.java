/*
 * Parses one frame's JSON options into fields in the constructor, after LayerConfig has read name.
 * The avm, scroll bar and refresh header options are instead read from the JSON when asked, with
 * the caller's default. url is resolved to path and src at parse time, and PageConfig.setBaseUrl
 * may rewrite both later.
 */
package com.evdavex.stable.page;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.evdavex.stable.bridge.QueryParams;
import com.evdavex.stable.json2.JsonObjectWrapper;
import com.evdavex.stable.identity.AppSettings;
import com.evdavex.stable.web2.AlertSpec;
import com.evdavex.stable.web2.LayoutSpec;
import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.UZWebView;

import org.json.JSONObject;

/**
 * Options of a frame (openFrame, setFrameAttr, closeFrame, a frame of a group): name, url, rect,
 * pageParam, bounces, bgColor, scroll bars, overScrollMode, scaleEnabled, allowEdit, reload,
 * progress, avm, customRefreshHeader, hidden, text.
 */
public class MenuEntry extends LayerConfig {
    public String frameName;
    public String url;
    /**
     * url resolved against the calling page.
     */
    public String path;
    /**
     * Title of the entry in a tab bar.
     */
    public String text;
    public QueryParams pageParam;
    public LayoutSpec rect;
    public boolean bounces;
    public int overScrollMode;
    /**
     * scaleEnabled
     */
    public boolean webOptions;
    /**
     * allowEdit
     */
    public boolean displayOptions;
    /**
     * reload
     */
    public boolean loadOptions;
    public boolean hidden;
    public AlertSpec refreshOptions;
    private String bgColor;
    private String customRefreshHeader;

    public MenuEntry(String json, UZWebView webView) {
        super(json, webView);
        readOptions();
    }

    private void readOptions() {
        // With no options every field keeps its Java default, so overScrollMode is 0 rather than
        // the 2 used below.
        if (empty()) {
            return;
        }
        // name was set by LayerConfig's constructor, which runs before this.
        frameName = name;
        url = optString("url", null);
        // makeRealPath resolves url against the calling page; the same value becomes src, and
        // PageConfig.setBaseUrl overwrites both together.
        path = url != null ? makeRealPath(url) : null;
        src = path;
        text = optString("text", null);
        // pageParam is passed on as text, or as null when isNull reports it so.
        pageParam = new QueryParams(isNull("pageParam") ? null : optString("pageParam"));
        JSONObject rectJson = optJSONObject("rect");
        rect = rectJson != null ? new LayoutSpec(JsonObjectWrapper.wrap(rectJson)) : null;
        bounces = optBoolean("bounces", false);
        bgColor = optString("bgColor", null);
        // 2 when the option is absent; unlike PageSettings, an integer is read here.
        overScrollMode = optInt("overScrollMode", 2);
        webOptions = optBoolean("scaleEnabled", false);
        displayOptions = optBoolean("allowEdit", false);
        loadOptions = optBoolean("reload", false);
        hidden = optBoolean("hidden", false);
        customRefreshHeader = optString("customRefreshHeader", null);
        JSONObject progress = optJSONObject("progress");
        refreshOptions = progress != null
                ? AlertSpec.parseSpec(false, JsonObjectWrapper.wrap(progress)) : null;
    }

    public boolean isJsonApp(boolean defaultValue) {
        return optBoolean("avm", defaultValue);
    }

    public boolean isHScrollBarEnabled(boolean defaultValue) {
        return optBoolean("hScrollBarEnabled", defaultValue);
    }

    public boolean isVScrollBarEnabled(boolean defaultValue) {
        return optBoolean("vScrollBarEnabled", defaultValue);
    }

    /**
     * The refresh header named by customRefreshHeader, else the app's.
     */
    public String getPluginMode(String defaultValue) {
        return customRefreshHeader != null ? customRefreshHeader : defaultValue;
    }

    public boolean hasBackground() {
        return bgColor != null;
    }

    public Drawable getBackground(AppSettings appSettings) {
        // The color comes from bgColor as UZCoreUtil.parseColor reads it; hasBackground tells
        // whether the frame set one.
        return new ColorDrawable(UZCoreUtil.parseColor(bgColor));
    }
}
