/*
 * Keeps a static debug flag that starts off, and mirrors each change into CompatFlags so both
 * report the same state.
 */
package com.evdavex.stable.images;

import com.evdavex.stable.prefs.CompatFlags;

public class DebugSwitch {
    private static boolean enabled = false;

    public static void enable() {
        enabled = true;
        CompatFlags.setDebugFlag(true);
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void disable() {
        enabled = false;
        CompatFlags.setDebugFlag(false);
    }
}
