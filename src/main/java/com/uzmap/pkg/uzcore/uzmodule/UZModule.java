/*
 * Base class for native modules tied to one web view. The constructor derives the app core from
 * the view's context, and every helper goes through mWebView, so each returns null or does nothing
 * once the view is gone. clean may run onClean several times while the page lives. destroy then
 * runs clean a last time, marks the module cleaned and drops the view.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evdavex.stable.log.AppLogger;
import com.evdavex.stable.prefs.MainThread;
import com.evdavex.stable.util.ActivityUtils;
import com.evdavex.stable.web2.EmptyMarker;
import com.uzmap.pkg.uzcore.AppCore;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzkit.data.UZWidgetInfo;

/**
 * A native module bound to one page. The page reaches it by name; mEngine is the app core of
 * the page's activity.
 */
public class UZModule implements EmptyMarker {

    protected UZWebView mWebView;
    protected AppCore mEngine;
    private String moduleName;
    private boolean cleaned;

    public UZModule(UZWebView webView) {
        mWebView = webView;
        // A null view also leaves mEngine null, which turns sendCommand into a no-op for the
        // module's whole life.
        mEngine = webView != null ? AppCore.getInstance(webView.getContext()) : null;
    }

    public final void setModuleName(String name) {
        moduleName = name;
    }

    public final String getModuleName() {
        return moduleName;
    }

    /** True while the page is alive and the module not cleaned. */
    protected final boolean valid() {
        return !cleaned && mWebView != null;
    }

    public final Context context() {
        return mWebView != null ? mWebView.getContext() : null;
    }

    public final Activity activity() {
        return ActivityUtils.getActivity(context());
    }

    public final UZWidgetInfo getWidgetInfo() {
        if (mWebView == null || mWebView.getSettings() == null) {
            return null;
        }
        return mWebView.getSettings().getWidgetInfo();
    }

    protected final void logTo(String msg) {
        // Falls back to the tag "module" when setModuleName has not been called yet.
        AppLogger.debug(moduleName != null ? moduleName : "module", msg);
    }

    /** Sends an action code with its JSON arguments to the page's app core. */
    public final void sendCommand(int code, String para) {
        if (mEngine != null && mWebView != null) {
            mEngine.sendCommand(mWebView, code, para);
        }
    }

    public final void runOnUiThreadDelay(Runnable action, long delay) {
        // Any delay of zero or less, negative values included, posts the action to the main thread
        // without waiting.
        if (delay > 0) {
            MainThread.postDelayed(action, delay);
        } else {
            MainThread.runOnMainThread(action);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Called once when the page goes away or loads another url. */
    protected void onClean() {
    }

    public final void clean() {
        // The cleaned flag is set only by destroy, so onClean runs on every clean call before
        // destroy and never after it.
        if (cleaned) {
            return;
        }
        onClean();
    }

    /** Called when the page is destroyed; the module is unusable afterwards. */
    public final void destroy() {
        // Order matters: clean runs while mWebView is still set so onClean can still reach the
        // page. cleaned is set before the view is dropped, so later clean calls stop.
        clean();
        cleaned = true;
        mWebView = null;
    }
}
