/*
 * Collects log output from page scripts through JavaScript-interface methods and from native
 * script errors, and passes each entry to the registered listeners. Entries with no source file
 * get the current page path, cut after its "pages/" segment. Native messages go to AppLogger first
 * and reach listeners only at WARN or ERROR, while JavaScript calls and script errors always reach
 * them.
 */
package com.evdavex.stable.event;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.evdavex.stable.image.ActivityResultHost;
import com.evdavex.stable.image.TargetCallbacks;
import com.evdavex.stable.log.AppLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ConsoleBridge implements TargetCallbacks {
    public interface LogListener {
        void onLog(LogLevel level, String message, String source, int lineNumber, boolean fromJS);
    }

    public static enum LogLevel {
        /**
         * LOG and INFO share the Android INFO priority, so they differ only in the level object
         * handed to listeners.
         */
        LOG(Log.INFO), INFO(Log.INFO), WARN(Log.WARN), DEBUG(Log.DEBUG), ERROR(Log.ERROR);
        public final int priority;

        LogLevel(final int priority) {
            this.priority = priority;
        }
    }

    private final List<LogListener> listeners = new ArrayList<LogListener>();
    final ActivityResultHost host;

    public void addListener(LogListener listener) {
        if (listener != null) {
            this.listeners.add(listener);
        }
    }

    public void logMessage(final LogLevel level, final String message) {
        logToConsole(level, message);
    }

    @Override
    public void addTarget(final ScriptError error) {
        logWithDetails(ConsoleBridge.LogLevel.ERROR, error.getMessage(), error.getFileName(), error.getLineNumber(), false);
        if (this.host.isDebug() && error.getException() != null) {
            AppLogger.logException("Could not execute script.\n\n", error.getException());
        }
    }

    public void logWithDetails(final LogLevel level, final String message, String source, int lineNumber, boolean fromJS) {
        if (source == null) {
            source = this.getRelativePath();
        }
        dispatch(level, message, source, lineNumber, fromJS);
    }

    private String getRelativePath() {
        // For example, "/android_asset/pages/home/index.html" becomes "home/index.html"; a path
        // without "pages/" is returned unchanged.
        String result = this.host.getPage().getPath();
        String webRoot = "pages/";
        int index = result.indexOf(webRoot);
        if (index >= 0) {
            result = result.substring(index + webRoot.length());
        }
        return result;
    }

    @Override
    public void removeTarget(final ScriptError error) {
        logWithDetails(ConsoleBridge.LogLevel.WARN, error.getMessage(), error.getFileName(), error.getLineNumber(), false);
        if (this.host.isDebug() && error.getException() != null) {
            AppLogger.logFailure("Could not execute script.\n\n", error.getException());
        }
    }

    private void logToConsole(final LogLevel level, final String message) {
        AppLogger.logLevel(level.priority, message);
        if (level == LogLevel.ERROR || level == LogLevel.WARN) {
            this.dispatch(level, message, this.getRelativePath(), 0, false);
        }
    }

    private void dispatch(final LogLevel level, final String message, final String source, final int lineNumber, final boolean fromJS) {
        // Listeners are called newest first; a listener added from inside onLog during this loop
        // is not reached in that pass, because the start index is fixed before the loop.
        for (int i = this.listeners.size() - 1; i >= 0; --i) {
            this.listeners.get(i).onLog(level, message, source, lineNumber, fromJS);
        }
    }

    public ConsoleBridge(ActivityResultHost host) {
        this.host = host;
    }


    @JavascriptInterface
    public void log(final String message) {
        this.logWithDetails(ConsoleBridge.LogLevel.INFO, message, null, 0, true);
    }

    @JavascriptInterface
    public void print(final String level, final String message) {
        // The level name is upper-cased, so "warn" maps to WARN; a name outside the enum makes
        // valueOf throw IllegalArgumentException.
        final LogLevel logLevel = ConsoleBridge.LogLevel.valueOf(level.toUpperCase(Locale.ROOT));
        this.logWithDetails(logLevel, message, null, 0, true);
    }
}
