/*
 * Carries a menu's name, frame name and script, read from the options by the page constructor; the
 * no-argument constructor leaves every field null.
 */
package com.evdavex.stable.module2;

import android.webkit.ValueCallback;

import com.evdavex.stable.json2.PageHost;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class MenuConfig extends UZModuleContext {
    public String name;
    public String frameName;
    public String script;
    /**
     * Not read from the options; callers must assign it.
     */
    public ValueCallback resultCallback;

    public MenuConfig(String pageId, PageHost host) {
        super(pageId, host);
        readOptions();
    }

    public MenuConfig() {

    }

    private void readOptions() {
        if (empty()) {
            return;
        }
        this.name = optString("name");
        this.frameName = optString("frameName");
        this.script = optString("script");
    }

}
