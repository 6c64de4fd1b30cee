/*
 * Stand-in for the MIPM logging SDK (see MIPM): writes each record it is given to the Android log.
 */
package com.yonyou.mipm.sdk;

import android.util.Log;

import com.evdavex.sdk.PerformanceContext;
import com.yonyou.mipm.sdk.entitys.HttpInfo;
import com.yonyou.mipm.sdk.entitys.JSBInfo;
import com.yonyou.mipm.sdk.entitys.JSInfo;
import com.yonyou.mipm.sdk.entitys.WebErrInfo;

public final class LogCat {

    private LogCat() {
    }

    public static void println(int priority, String tag, String msg) {
        Log.println(priority, tag == null ? MIPM.TAG : tag, String.valueOf(msg));
    }

    public static void printJSInfo(JSInfo info) {
        println(info.getLevel(), info.getTag(), "js " + info.url + ":" + info.lineNumber + " " + info.content);
    }

    public static void printJSBInfo(JSBInfo info) {
        println(info.getLevel(), info.getTag(), "jsb " + info.url + ":" + info.lineNumber + " " + info.content);
    }

    public static void printHttpInfo(HttpInfo info) {
        println(info.getLevel(), info.getTag(), "http " + info.getSourceId() + " " + info.getData());
    }

    public static void printWebInfo(WebErrInfo info) {
        println(Log.ERROR, info.getTag(), "web " + info.getSourceId() + " " + info.statusCode + " " + info.reason);
    }

    public static void onPerformanceInfo(PerformanceContext context) {
        println(Log.INFO, MIPM.TAG, "performance " + context.url() + " " + context);
    }
}
