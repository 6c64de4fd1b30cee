/*
 * Sends app log messages to two places: always to the local app logger, and also to the debug
 * client registered through setSink when there is one. A single lazily created instance holds that
 * sink.
 */
package com.evdavex.stable.debug;

import android.util.Log;

import com.evdavex.stable.log.AppLogger;

public class Logger {
    private static Logger instance;

    private DebugClient sink;

    void setSink(DebugClient sink) {
        this.sink = sink;
    }

    public static Logger getInstance() {
        if (instance == null) {
            instance = new Logger();
        }
        return instance;
    }

    private Logger() {

    }

    public final void log(int level, String msg) {

        AppLogger.printLevel(level, msg);

        // The DebugClient constructor sets the sink; without it, messages are only printed
        // locally. Every forwarded message uses the tag "app3c".
        if (sink != null) {
            sink.sendLog(level, "app3c", msg);
        }
    }

    public final void warn(String msg) {
        log(Log.WARN, msg);
    }
}
