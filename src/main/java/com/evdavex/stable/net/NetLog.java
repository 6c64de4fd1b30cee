/*
 * Static log helpers under the NetCore tag; debug output depends on DEBUG, while info and error
 * always log.
 */
package com.evdavex.stable.net;

import android.util.Log;

import java.util.Locale;

/**
 * Log of the request core under one tag.
 */
public class NetLog {
    public static final String TAG = "NetCore";
    /**
     * Read once when the class loads; being public and not final, it can be switched at run time.
     */
    public static boolean DEBUG = Log.isLoggable(TAG, Log.VERBOSE);

    public static void debug(String message, Object detail) {
        if (DEBUG) {
            Log.d(TAG, detail != null ? message + ": " + detail : message);
        }
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void error(String format, Object[] args) {
        // Locale.US keeps numbers formatted the same whatever the device's locale.
        Log.e(TAG, String.format(Locale.US, format, args));
    }
}
