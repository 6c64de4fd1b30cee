/*
 * Copies a frame component's attributes into fields when built, turning overScrollMode from a word
 * into a number and the headers object into loadOptions. avm, the scroll bars and the refresh
 * header are read from the attributes each time they are asked, with the caller's default.
 * setBaseUrl then resolves the page url held in title. applyDefaults fills in the background.
 */
package com.evdavex.stable.page;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.evdavex.stable.bridge.JsonContext;
import com.evdavex.stable.identity.AppSettings;
import com.evdavex.stable.util2.LoadOptions;
import com.evdavex.stable.util2.StringUtils;
import com.evdavex.stable.web2.UrlHelper;
import com.uzmap.pkg.uzcore.UZCoreUtil;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Options of a frame component of a script page, read from its attributes: name (url here),
 * url (title here, resolved against the page), data (subtitle), avm, bounces, scaleEnabled,
 * allowEdit, scroll bars, overScrollMode, customRefreshHeader, headers, bgColor, hidden.
 */
public class PageSettings {
    private final JsonContext options;
    /** The frame's name. */
    public String url;
    /** The page url, resolved against the base url. */
    public String title;
    /** HTML shown instead of a url. */
    public String subtitle;
    public boolean scrollEnabled;
    public boolean zoomEnabled;
    public boolean transparent;
    public boolean bouncesValue;
    public boolean initiallyHidden;
    public boolean bottomOffset;
    public boolean topOffset;
    public int overScrollMode = 2;
    public LoadOptions loadOptions = new LoadOptions();
    private String background;

    public PageSettings(JsonContext options) {
        this.options = options;
        url = options.optString("name", null);
        title = options.optString("url", null);
        subtitle = options.optString("data", null);
        // allowEdit feeds both scrollEnabled and topOffset, scaleEnabled feeds zoomEnabled and
        // bottomOffset, and hidden feeds initiallyHidden and transparent.
        scrollEnabled = options.optBoolean("allowEdit", false);
        zoomEnabled = options.optBoolean("scaleEnabled", false);
        bottomOffset = zoomEnabled;
        topOffset = options.optBoolean("allowEdit", false);
        bouncesValue = options.optBoolean("bounces", false);
        initiallyHidden = options.optBoolean("hidden", false);
        transparent = initiallyHidden;
        background = options.optString("bgColor", null);
        String mode = options.optString("overScrollMode", null);
        // always gives 0 and scrolls gives 1; any other word, or none, keeps 2.
        if ("always".equals(mode)) {
            overScrollMode = 0;
        } else if ("scrolls".equals(mode)) {
            overScrollMode = 1;
        }
        JSONObject headers = options.optJSONObject("headers");
        if (headers != null) {
            Iterator<String> keys = headers.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Every key of headers is copied into loadOptions with its value as text via
                // optString.
                loadOptions.put(key, headers.optString(key));
            }
        }
    }

    /**
     * Resolves the page url against the url of the page holding the frame.
     */
    public void setBaseUrl(String baseUrl) {
        // Resolved only when both the page url and the base url are non-empty; otherwise title
        // stays as read.
        if (!StringUtils.isEmpty(title) && !StringUtils.isEmpty(baseUrl)) {
            title = UrlHelper.fixupUrl(baseUrl, title);
        }
    }

    /**
     * The app's background when the frame sets none.
     */
    public void applyDefaults(String defaultTitle, String defaultBackground, JsonContext appOptions) {
        // Only a missing background is filled; a bgColor the frame set is kept.
        if (background == null) {
            background = defaultBackground;
        }
    }

    /** avm: a script page rather than HTML. */
    public boolean resolveCache(boolean defaultValue) {
        return options.optBoolean("avm", defaultValue);
    }

    public boolean resolveHScroll(boolean defaultValue) {
        return options.optBoolean("hScrollBarEnabled", defaultValue);
    }

    public boolean resolveVScroll(boolean defaultValue) {
        return options.optBoolean("vScrollBarEnabled", defaultValue);
    }

    /** The refresh header (customRefreshHeader), else the app's. */
    public String getString(String defaultValue) {
        return options.optString("customRefreshHeader", defaultValue);
    }

    public boolean isNull(String name) {
        // Asks the attributes directly, so it also sees keys the constructor didn't copy.
        return options.isNull(name);
    }

    /** A frame given hidden is made but not shown. */
    public boolean isInitiallyHidden() {
        return initiallyHidden;
    }

    public boolean hasBackground() {
        return background != null;
    }

    public Drawable getBackground(AppSettings settings) {
        return new ColorDrawable(UZCoreUtil.parseColor(background));
    }
}
