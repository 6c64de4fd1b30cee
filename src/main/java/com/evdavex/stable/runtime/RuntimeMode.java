/*
 * Holds one process-wide flag, compatibleMode, that any thread reads through isCompatibleMode; the
 * field is volatile, so a read sees the latest write.
 */
package com.evdavex.stable.runtime;

/**
 * Process-wide runtime mode. In compatible mode windows use the older transition (state 2,
 * 200 ms).
 */
public final class RuntimeMode {

    private static volatile boolean compatibleMode;

    private RuntimeMode() {
    }

    public static boolean isCompatibleMode() {
        return compatibleMode;
    }
}
