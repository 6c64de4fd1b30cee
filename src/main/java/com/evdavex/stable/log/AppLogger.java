/*
 * Static logging facade. Some calls write straight to Android logcat under fixed tags such as
 * "acw" and "app3c". The JS console, HTTP, web error, performance and native calls forward
 * unchanged to one LogBackend, so whether those records go anywhere depends on which backend
 * LoggerFactory picked. toPriority converts WebView console levels into android.util.Log
 * priorities, and setDebugMode changes the public debugMode flag.
 */
package com.evdavex.stable.log;

import android.util.Log;
import android.webkit.ConsoleMessage;

import com.evdavex.sdk.PerformanceContext;
import com.evdavex.stable.h5.ConsoleErrorInfo;

import java.util.Map;

/**
 * 应用级日志封装。
 */
public class AppLogger {

    /**
     * Resolved during class initialization. LoggerFactory caches the same instance, so calls here
     * and LoggerFactory.init or openUi all act on one shared backend.
     */
    private static LogBackend backend = LoggerFactory.getInstance();
    /**
     * 调试模式开关，默认关闭。
     */
    public static boolean debugMode = false;


    public static void warn(String warning) {
        Log.w("acw", warning);
    }

    public static void logInfo(String message) {
        logMessage("evdavex", message);
    }

    public static void logEvdavex(String message) {
        logPair("evdavex", message);
    }

    public static void logAcw(String message) {
        debug("acw", message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    /**
     * TIP and DEBUG map to DEBUG, WARNING to WARN, and ERROR to ERROR. Any other level, such as
     * LOG, maps to INFO. A null level makes the switch throw NullPointerException.
     */
    public static int toPriority(ConsoleMessage.MessageLevel level) {
        switch (level) {
            case TIP:
                return Log.DEBUG;
            case WARNING:
                return Log.WARN;
            case ERROR:
                return Log.ERROR;
            case DEBUG:
                return Log.DEBUG;
            default:
                return Log.INFO;
        }
    }

    public static void logError(String message, Throwable throwable) {
        // The stack trace is appended to the message and sent through the backend at ERROR with
        // tag "evdavex", not to logcat.
        logAt(Log.ERROR, message + ":" + stackTraceOf(throwable));
    }

    public static String stackTraceOf(Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }

    /**
     * Always uses the tag "evdavex" and passes no stack, so the output goes wherever the backend
     * sends it rather than to logcat.
     */
    public static void logAt(int level, String message) {
        printNative(level, "evdavex", message, null);
    }

    /**
     * The base backend always reports false, so only the SDK-backed backend can report true.
     */
    public static boolean isEnabled() {
        return backend.isEnabled();
    }

    public static void printJsInfo(String tag, String sourceId, int level, String content, int lineNumber) {
        backend.printJsInfo(tag, sourceId, level, content, lineNumber);
    }

    /**
     * The second argument is written as the message under the fixed tag "app3c". Any level outside
     * VERBOSE to ERROR, such as ASSERT, falls back to INFO.
     */
    public static void printLevel(int level, String tag) {
        switch (level) {
            case Log.VERBOSE:
                Log.v("app3c", tag);
                break;
            case Log.DEBUG:
                Log.d("app3c", tag);
                break;
            case Log.INFO:
                Log.i("app3c", tag);
                break;
            case Log.WARN:
                Log.w("app3c", tag);
                break;
            case Log.ERROR:
                Log.e("app3c", tag);
                break;
            default:
                Log.i("app3c", tag);
        }
    }

    /**
     * Sends through the buffered JS path with the line number fixed at 1.
     */
    public static void printJsError(String tag, String sourceId, int level, String content) {
        printJsBuffered(tag, sourceId, level, content, 1);
    }

    public static void printHttp(String key, String tag, int level, Map<String, Object> map) {
        backend.printHttp(key, tag, level, map);
    }

    /**
     * Arguments pass by position: the backend treats the first as the url or source id and the
     * second as the tag.
     */
    public static void printJsBuffered(String tag, String sourceId, int level, String content, int lineNumber) {
        backend.printJsBuffered(tag, sourceId, level, content, lineNumber);
    }

    public static void logJsError(ConsoleErrorInfo consoleMessage) {
        int level = consoleMessage.getLevel();
        // Only ERROR-level messages are forwarded. The source id goes first, so the backend stores
        // it as url and source id, under the tag "jsErr".
        if (level == Log.ERROR) {
            printJsInfo(consoleMessage.getSourceId(), "jsErr", level, consoleMessage.getMessage(), consoleMessage.getLineNumber());
        }
    }

    public static void printPerformance(PerformanceContext evdavexContext) {
        backend.printPerformance(evdavexContext);
    }

    public static void printWebError(String key, String tag, int level, String reason) {
        backend.printWebError(key, tag, level, reason);
    }

    public static void printNative(int level, String tag, String s, String stack) {
        backend.printNative(level, tag, s, stack);
    }

    public static void setDebugMode(boolean b) {
        // The flag is set first, and then a logcat warning under "acw" announces the new state.
        debugMode = b;
        warn(b ? "## DeepEngine into Debug Mode." : "## DeepEngine outOff Debug Mode.");
    }

    public static void logException(String error, Throwable throwable) {

    }

    public static void warnAcw(String warning) {
        Log.w("acw", warning);
    }

    public static void trace(String message) {
    }

    public static void logMessage(String type, String message) {

    }

    public static void logThrowable(String type, String message,
                                    Throwable throwable) {

    }

    public static void logFailure(String message, Throwable th) {

    }

    public static void logLevel(int level, String message) {

    }

    public static void logTagged(String tag, String message) {

    }

    public static void logPair(String first, String second) {

    }

    public static void debugTrace(String message) {
        logTagged("evdavex", message);
    }

    public static void error(String message) {
        Log.e("acw", message);
    }
}
