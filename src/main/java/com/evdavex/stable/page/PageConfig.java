/*
 * Parses a frame group's options into fields, from either a module call's JSON or a script
 * component's attributes, and builds one MenuEntry per object in frames. A group built from
 * attributes has no web view. Its frames' urls are therefore resolved later by setBaseUrl, which
 * rewrites each frame's path and src. applyDefaults fills in a background the group didn't set.
 */
package com.evdavex.stable.page;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.evdavex.stable.json2.JsonObjectWrapper;
import com.evdavex.stable.bridge.JsonContext;
import com.evdavex.stable.identity.AppSettings;
import com.evdavex.stable.json2.PageHost;
import com.evdavex.stable.util2.StringUtils;
import com.evdavex.stable.web2.UrlHelper;
import com.evdavex.stable.web2.LayoutSpec;
import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Options of a frame group (openFrameGroup, setFrameGroupAttr, setFrameGroupIndex,
 * closeFrameGroup): name, rect, frames, index, preload, scrollEnabled, hidden, reload, bgColor.
 * Its callback gets {name, index} each time a frame is selected.
 */
public class PageConfig extends UZModuleContext {
    public String name;
    public List<MenuEntry> frames;
    public int index;
    public int preload;
    public boolean scrollable;
    public boolean hidden;
    public boolean reload;
    public LayoutSpec rect;
    private String bgColor;

    public PageConfig(String json, UZWebView webView) {
        super(json, webView);
        readOptions(webView);
    }

    /**
     * From the attributes of a frame group component of a script page; its frames' urls are
     * resolved by setBaseUrl.
     */
    public PageConfig(JsonContext attributes) {
        // The attributes are turned back into JSON text so both constructors share readOptions.
        super(attributes.asJSONObject().toString(), null);
        readOptions(null);
    }

    private void readOptions(UZWebView webView) {
        if (empty()) {
            return;
        }
        name = optString("name", null);
        // Defaults: index 0, preload 1, scrolling on, not hidden, no reload.
        index = optInt("index", 0);
        preload = optInt("preload", 1);
        scrollable = optBoolean("scrollEnabled", true);
        hidden = optBoolean("hidden", false);
        reload = optBoolean("reload", false);
        bgColor = optString("bgColor", null);
        JSONObject rectJson = optJSONObject("rect");
        rect = rectJson != null ? new LayoutSpec(JsonObjectWrapper.wrap(rectJson)) : null;
        JSONArray list = optJSONArray("frames");
        // frames stays null when the option is absent, and is empty for an empty array.
        if (list != null) {
            frames = new ArrayList<MenuEntry>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject frame = list.optJSONObject(i);
                // Items that aren't objects are skipped, so a frame's place in the list can differ
                // from its place in the array: with [a, 5, b], b sits at index 1.
                if (frame != null) {
                    // Each frame gets the group's web view, which is null for the attributes
                    // constructor.
                    frames.add(new MenuEntry(frame.toString(), webView));
                }
            }
        }
    }

    /**
     * Resolves the frames' urls against the url of the page holding the group.
     */
    public void setBaseUrl(String baseUrl) {
        // With no frames or no base url, urls stay as read; frames with an empty url are skipped
        // below.
        if (frames == null || StringUtils.isEmpty(baseUrl)) {
            return;
        }
        for (MenuEntry frame : frames) {
            if (!StringUtils.isEmpty(frame.url)) {
                frame.path = UrlHelper.fixupUrl(baseUrl, frame.url);
                frame.src = frame.path;
            }
        }
    }

    /**
     * The app's background when the group sets none.
     */
    public void applyDefaults(String defaultTitle, String defaultBackground, JsonContext appOptions) {
        // Only a missing bgColor is filled; one the group set is kept.
        if (bgColor == null) {
            bgColor = defaultBackground;
        }
    }

    public boolean hasBackground() {
        return bgColor != null;
    }

    public Drawable getBackground(AppSettings appSettings) {
        return new ColorDrawable(UZCoreUtil.parseColor(bgColor));
    }
}
