/*
 * Reads the name option from a module call's JSON for a page layered into a window; MenuEntry
 * fills src, and webView is set from outside.
 */
package com.evdavex.stable.page;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * A page layered into a window: its name, its source and, once created, the web view showing it.
 */
public class LayerConfig extends UZModuleContext {
    public String name;
    public String src;
    public com.uzmap.pkg.uzcore.a webView;

    public LayerConfig(String json, UZWebView webView) {
        super(json, webView);
        if (!empty()) {
            name = optString("name", null);
        }
    }
}
