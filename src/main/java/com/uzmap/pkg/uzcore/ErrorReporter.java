/*
 * Hands page console errors to AppLogger through one shared instance; getInstance creates it on
 * the first call, under the class lock, and ignores the context it is given.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;

import com.evdavex.stable.h5.ConsoleErrorInfo;
import com.evdavex.stable.log.AppLogger;

/**
 * Reports the errors of pages to the log.
 */
public class ErrorReporter {
    private static ErrorReporter sInstance;

    public static synchronized ErrorReporter getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ErrorReporter();
        }
        return sInstance;
    }

    public void report(ConsoleErrorInfo info) {
        AppLogger.logJsError(info);
    }
}
