/*
 * The synchronized static flag lets only the first call through, and that call does nothing but
 * log the two switches read from FeatureFlags.
 */
package com.evdavex.stable.features;

import com.evdavex.stable.config2.FeatureFlags;
import com.evdavex.stable.log.AppLogger;

/**
 * Loads the build's feature switches before the app's modules start.
 */
public class FeatureLoader {
    private static boolean loaded;

    public static synchronized void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        AppLogger.logInfo("features: nativeSdk=" + FeatureFlags.isNativeSdk() + ", jsonActivity="
                + FeatureFlags.isJsonActivity());
    }
}
