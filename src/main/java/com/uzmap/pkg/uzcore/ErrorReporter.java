package com.uzmap.pkg.uzcore;

import android.content.Context;

import com.evdavex.stable.h5.ConsoleErrorInfo;
import com.evdavex.stable.log.AppLogger;

/**
 * Reports the errors of pages: to the log and to the app core of the page's activity.
 */
public class ErrorReporter {
    private static ErrorReporter sInstance;
    private final Context context;

    private ErrorReporter(Context context) {
        this.context = context;
    }

    public static synchronized ErrorReporter getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ErrorReporter(context);
        }
        return sInstance;
    }

    public void report(ConsoleErrorInfo info) {
        AppLogger.logJsError(info);
    }
}
