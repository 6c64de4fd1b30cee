/*
 * Holds process-wide static settings: a worker thread count that defaults to the processor count,
 * and a debug flag that starts true and is mirrored into Settings on each change. init installs
 * the credential authenticator and then initializes Settings with the current flag, so setDebug
 * must run before init to affect it.
 */
package com.evdavex.stable.images;

import android.content.Context;

import com.evdavex.stable.network.CredentialAuthenticator;
import com.evdavex.stable.network.Settings;

public class AppConfig {
    private static int threadCount = Runtime.getRuntime().availableProcessors();
    private static boolean debugEnabled = true;

    public static int getThreadCount() {
        return threadCount;
    }

    public static void setDebug(boolean enabled) {
        debugEnabled = enabled;
        Settings.getInstance().setEnabled(enabled);
    }

    /**
     * Zero and negative counts are ignored, and larger counts are capped at four per processor;
     * for example, 100 on an 8-core device becomes 32.
     */
    public static void setThreadCount(int count) {
        if (count <= 0) {
            return;
        }
        int limit = Runtime.getRuntime().availableProcessors() * 4;
        if (count > limit) {
            count = limit;
        }
        threadCount = count;
    }

    public static boolean isDebug() {
        return debugEnabled;
    }

    public static void init(Context context) {
        CredentialAuthenticator.install(context);
        Settings.initialize(isDebug());
    }
}
