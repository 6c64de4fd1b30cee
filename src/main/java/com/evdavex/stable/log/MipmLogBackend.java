/*
 * Backend that hands each record to the SDK's LogCat and MIPM classes. JS, buffered JS, HTTP and
 * web error calls are wrapped in the SDK's entity objects, using the first argument as source id
 * and, for JS records, also as url. Performance contexts pass through as they are, and init,
 * isEnabled and openUi delegate to MIPM.
 */
package com.evdavex.stable.log;

import android.app.Activity;
import android.content.Context;

import com.evdavex.sdk.PerformanceContext;
import com.evdavex.stable.util.ActivityUtils;
import com.uzmap.pkg.uzcore.UZAppActivity;
import com.yonyou.mipm.sdk.CloseListener;
import com.yonyou.mipm.sdk.LogCat;
import com.yonyou.mipm.sdk.MIPM;
import com.yonyou.mipm.sdk.entitys.HttpInfo;
import com.yonyou.mipm.sdk.entitys.JSBInfo;
import com.yonyou.mipm.sdk.entitys.JSInfo;
import com.yonyou.mipm.sdk.entitys.WebErrInfo;

import java.util.Map;

final class MipmLogBackend extends LogBackend {
    @Override
    void init(Context ctx) {
        MIPM.init(ctx);
    }

    @Override
    boolean isEnabled() {
        return MIPM.isPerformanceEnable();
    }

    @Override
    void openUi(final Context ctx, String rid, boolean finish) {
        MIPM.openUI(ctx, rid);
        // With finish set, a close listener is registered. When called, it finishes the host
        // activity unless that activity is a UZAppActivity or cannot be resolved from ctx, and
        // then removes itself.
        if (finish) {
            MIPM.setCloseListener(new CloseListener() {
                @Override
                public void onClose(Object o) {
                    Activity activity = ActivityUtils.getActivity(ctx);
                    if (activity != null
                            && !(activity instanceof UZAppActivity)) {
                        activity.finish();
                    }
                    // Clearing the listener makes it one-shot, so a later openUi without finish
                    // does not inherit it.
                    MIPM.setCloseListener(null);
                }
            });
        }
    }

    @Override
    void printJsInfo(String key, String tag, int level, String content, int lineNumber) {
        JSInfo jsInfo = new JSInfo(level);
        jsInfo.content = content;
        jsInfo.lineNumber = lineNumber;
        jsInfo.url = key;
        jsInfo.setSourceId(key);
        jsInfo.setTag(tag);
        LogCat.printJSInfo(jsInfo);
    }

    @Override
    void printHttp(String key, String tag, int level, Map<String, Object> map) {
        HttpInfo http = new HttpInfo(map);
        http.setLevel(level);
        http.setTag(tag);
        http.setSourceId(key);
        LogCat.printHttpInfo(http);
    }

    @Override
    void printJsBuffered(String key, String tag, int level, String content, int lineNumber) {
        JSBInfo jsInfo = new JSBInfo(level);
        jsInfo.content = content;
        jsInfo.lineNumber = lineNumber;
        jsInfo.url = key;
        jsInfo.setSourceId(key);
        jsInfo.setTag(tag);
        LogCat.printJSBInfo(jsInfo);
    }

    @Override
    void printPerformance(PerformanceContext evdavexContext) {
        LogCat.onPerformanceInfo(evdavexContext);
    }

    @Override
    void printWebError(String key, String tag, int level, String reason) {
        WebErrInfo err = new WebErrInfo(tag);
        // The level argument is stored as the HTTP status code, matching the statusCode name in
        // the base signature.
        err.statusCode = level;
        err.reason = reason;
        err.setSourceId(key);
        LogCat.printWebInfo(err);
    }

    @Override
    void printNative(int level, String tag, String message, String stack) {
        // The stack argument is not passed on; only level, tag and message reach LogCat.
        LogCat.println(level, tag, message);
    }
}
