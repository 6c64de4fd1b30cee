/*
 * Wraps the platform CookieManager, plus CookieSyncManager on releases before Lollipop, as a
 * lazily created singleton bound to the application context. Each method that touches
 * cookieManager first calls ensureInitialized, which creates both managers on first use. From
 * Lollipop on, writes are persisted with CookieManager.flush; below that, with
 * CookieSyncManager.sync. setCookie has to run on the main thread, re-posts itself there when
 * called elsewhere, and reports its outcome through an optional ValueCallback.
 */
package com.evdavex.stable.images;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.evdavex.stable.appcontext.AppContext;
import com.evdavex.stable.log.AppLogger;
import com.evdavex.stable.prefs.MainThread;

public class CookieHelper {
    private static CookieHelper instance;
    private CookieManager cookieManager;
    private CookieSyncManager syncManager;
    private Context context;

    private synchronized void ensureInitialized() {
        // The first call sets everything up; synchronized, as the HTTP core reads cookies on its
        // pool's threads: a second caller waits until both are set.
        if (this.cookieManager == null && this.syncManager == null) {
            try {
                // A failure here is swallowed and leaves syncManager null, so flushCookies and
                // stopSync skip syncing. Because the guard needs both fields null, it is not
                // retried once cookieManager is set.
                this.syncManager = CookieSyncManager.createInstance(this.context);
            } catch (Exception exception) {
            }
            this.cookieManager = CookieManager.getInstance();
            this.cookieManager.setAcceptCookie(true);
            CookieManager.setAcceptFileSchemeCookies(true);
            // From Lollipop on, it returns before dropping session and expired cookies, so only
            // older releases clear them at first use.
            if (isLollipopOrLater()) {
                return;
            }
            this.cookieManager.removeSessionCookie();
            this.cookieManager.removeExpiredCookie();
        }
    }

    public final String getCookie(String url) {
        ensureInitialized();
        return this.cookieManager.getCookie(url);
    }

    public final void setThirdPartyEnabled(WebView webView, boolean flag) {
        // Below Lollipop nothing happens, and the helper is not even initialized.
        if (isLollipopOrLater()) {
            ensureInitialized();
            this.cookieManager.setAcceptThirdPartyCookies(webView, flag);
        }
    }

    public final void setCookie(final String url, final String value, final ValueCallback<Boolean> callback) {
        // A null value is dropped silently, and the callback is never invoked.
        if (value != null) {
            if (MainThread.isMainThread()) {
                ensureInitialized();
                if (isLollipopOrLater()) {
                    // The platform reports the result asynchronously. Only a true result triggers
                    // a flush; a null or false result is logged with the URL and value. The
                    // caller's callback gets the raw result either way.
                    ValueCallback<Boolean> resultCallback = new ValueCallback<Boolean>() {
                        public void onReceiveValue(Boolean success) {
                            if (success == null || !success.booleanValue()) {
                                AppLogger.logAt(Log.ERROR, "Native SetCookie Err >> " + url + ", " + value);
                            } else {
                                CookieHelper.this.flushCookies();
                            }
                            if (callback != null) {
                                callback.onReceiveValue(success);
                            }
                        }
                    };
                    this.cookieManager.setCookie(url, value, resultCallback);
                    return;
                }
                // The older setCookie returns nothing, so after flushing, success is reported as
                // true.
                this.cookieManager.setCookie(url, value);
                flushCookies();
                if (callback != null) {
                    callback.onReceiveValue(Boolean.valueOf(true));
                    return;
                }
                return;
            }
            // Off the main thread, the whole call is retried on the main thread, so the caller's
            // callback also runs there.
            MainThread.post(new Runnable() {
                public void run() {
                    CookieHelper.this.setCookie(url, value, callback);
                }
            });
        }
    }

    private CookieHelper(Context context) {
        // Only the application context is kept, so the long-lived singleton holds no reference to
        // an activity.
        this.context = context.getApplicationContext();
    }

    private boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Synchronized, so concurrent first calls create only one instance, built with AppContext's
     * context.
     */
    public static final synchronized CookieHelper getInstance() {
        if (instance == null) {
            instance = new CookieHelper(AppContext.getContext());
        }
        return instance;
    }

    public final void setCookie(String url, String value) {
        setCookie(url, value, null);
    }

    public final void clearAllCookies() {
        ensureInitialized();
        // From Lollipop on, both removeAllCookies and the older removeAllCookie run, followed by a
        // flush.
        if (isLollipopOrLater()) {
            this.cookieManager.removeAllCookies(null);
        }
        this.cookieManager.removeAllCookie();
        flushCookies();
    }

    public final void stopSync() {
        // Acts only below Lollipop and only if the sync manager was created. It does not call
        // ensureInitialized, so before first use it does nothing.
        if (!isLollipopOrLater()) {
            if (this.syncManager != null) {
                this.syncManager.stopSync();
            }
        }
    }

    public final void flushCookies() {
        ensureInitialized();
        if (isLollipopOrLater()) {
            this.cookieManager.flush();
        } else if (this.syncManager != null) {
            this.syncManager.sync();
        }
    }
}
