/*
 * Ties one page's native modules to the page's lifetime. a(boolean, String) builds the ApiModule,
 * registers it and the shared JsBridge as JavaScript interfaces and binds it in AppCore. b()
 * cleans the modules on each new load, a(String, String, UZModuleContext) forwards calls, and a()
 * undoes the setup. apiModule also marks whether setup has run, so calls before setup or after
 * teardown do nothing or return null.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import com.evdavex.stable.device2.JsBridge;
import com.evdavex.stable.module.ApiModule;
import com.evdavex.stable.script.ScriptProvider;
import com.uzmap.pkg.uzcore.AppCore;

/**
 * The module manager of one page: it makes the page's {@link ApiModule} and registers it as the
 * page's JavaScript interface, beside the app's {@link JsBridge} (click sounds, storage).
 */
public class b {

    private com.uzmap.pkg.uzcore.a webView;
    private ApiModule apiModule;
    private String tag;

    public b(com.uzmap.pkg.uzcore.a webView) {
        this.webView = webView;
    }

    /**
     * Makes the api module and registers it under the bridge's name; enabled and feature set
     * which native modules the page may use.
     */
    public void a(boolean enabled, String feature) {
        apiModule = new ApiModule(webView);
        apiModule.setEngineFlag(enabled, feature);
        // The tag is kept so that a() removes exactly the name used here.
        tag = ScriptProvider.getModuleName();
        webView.a(apiModule, tag);
        webView.a(JsBridge.getInstance(webView.getContext()), JsBridge.NAME);
        AppCore core = AppCore.getInstance(webView.getContext());
        if (core != null) {
            core.bindModule(webView, apiModule);
        }
    }

    /** The page starts loading a url: the modules of the last one are cleaned. */
    public void b() {
        if (apiModule != null) {
            apiModule.clean();
        }
    }

    /** Calls the api method of that name with its JSON arguments for the page. */
    public Object a(String methodName, String paramsJson, UZModuleContext moduleContext) {
        if (apiModule == null) {
            return null;
        }
        return apiModule.callMethod(methodName, paramsJson);
    }

    /** The page goes away: the interface is removed and the modules destroyed. */
    public void a() {
        if (apiModule == null) {
            return;
        }
        // The interfaces are removed and the core unbound before destroy, so no page call or core
        // lookup reaches a destroyed module. Setting the field to null last makes a repeat call do
        // nothing.
        webView.g(tag);
        webView.g(JsBridge.NAME);
        AppCore core = AppCore.getInstance(webView.getContext());
        if (core != null) {
            core.bindModule(webView, null);
        }
        apiModule.destroy();
        apiModule = null;
    }
}
