/*
 * Default backend in which every operation does nothing and isEnabled returns false. LoggerFactory
 * uses it when the SDK class cannot be loaded, and MipmLogBackend overrides each method. Being
 * package-private, it can only be used from code in this package.
 */
package com.evdavex.stable.log;

import android.content.Context;

import com.evdavex.sdk.PerformanceContext;

import java.util.Map;

class LogBackend {
    void printNative(int level, String tag, String message, String stack) {

    }

    void init(Context ctx) {
    }

    void openUi(Context ctx, String rid, boolean finish) {
    }

    boolean isEnabled() {
        return false;
    }

    void printJsInfo(String url, String tag, int level, String content, int lineNumber) {
    }

    void printHttp(String key, String tag, int level, Map<String, Object> map) {
    }

    void printJsBuffered(String url, String tag, int level, String content, int lineNumber) {
    }

    void printPerformance(PerformanceContext context) {
    }

    void printWebError(String key, String tag, int statusCode, String reason) {
    }
}
