/*
 * Sets up the plugin context. A ConfigLoader is built, may be given the feature flag value, and is
 * installed as the AppContext host. Debug mode is then switched on when the plugin is available,
 * that is, when the flag is overridden or the app environment is debuggable.
 */
package com.evdavex.stable.webview;

import android.content.Context;

import com.evdavex.stable.appcontext.AppContext;
import com.evdavex.stable.config2.FeatureFlags;
import com.evdavex.stable.images.ConfigLoader;
import com.evdavex.stable.web2.AppEnvironment;

final class PluginBootstrap {

    static boolean isEnabled() {
        return AppEnvironment.getInstance().isDebuggable();
    }

    static void init(Context context) {
        ConfigLoader configLoader = new ConfigLoader(context);

        // 没有强制开启时，使用配置开关
        if (!FeatureFlags.isOverridden()) {
            configLoader.setEnabled(FeatureFlags.getOverride());
        }

        AppContext.initialize(context).setHost(configLoader);

        // init only ever turns debug on, never off.
        if (isAvailable()) {
            setEnabled(true);
        }
    }

    static void setEnabled(boolean enabled) {
        AppContext.setDebug(enabled);
    }

    static boolean isOnline() {
        return FeatureFlags.isOverridden();
    }

    public static boolean isAvailable() {
        return isOnline() || isEnabled();
    }

    static void release() {
        AppContext.getInstance().cleanup();
    }
}
