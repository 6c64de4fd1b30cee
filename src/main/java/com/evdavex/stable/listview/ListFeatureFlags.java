/*
 * Reports whether the list feature is supported, which depends only on compat mode, and whether it
 * is on, which also needs the static enabled flag.
 */
package com.evdavex.stable.listview;

import com.evdavex.stable.prefs.CompatFlags;

/**
 * 检测是否支持和启用本功能
 */
public class ListFeatureFlags {

    public static boolean enabled = false;

    /**
     * 是否支持本功能
     */
    public static boolean isFeatureAvailable() {
        return CompatFlags.isCompatMode();
    }

    /**
     * 是否启用本功能
     */
    public static boolean isFeatureEnabled() {
        return CompatFlags.isCompatMode() && enabled;
    }
}
