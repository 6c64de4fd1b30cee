/*
 * Public entry for the plugin. initialize runs PluginBootstrap.init once, isSupported reports
 * availability, and shutdown releases the AppContext only if initialization ran.
 */
package com.evdavex.stable.webview;

import android.content.Context;

public class PluginEntry {

    private static boolean initialized = false;

    /**
     * 用于app代码判断 插件是否可用。
     */
    public static boolean isSupported() {
        return PluginBootstrap.isAvailable();
    }

    public static void initialize(Context context) {
        if (initialized) {
            return;
        }

        PluginBootstrap.init(context);
        initialized = true;
    }

    /**
     * initialized stays true after shutdown, so a later initialize call does nothing.
     */
    public static void shutdown() {
        if (!initialized) {
            return;
        }

        PluginBootstrap.release();
    }
}
