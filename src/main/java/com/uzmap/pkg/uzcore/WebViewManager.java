package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.view.ViewParent;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.evdavex.sdk.ProcessGoneDetail;
import com.evdavex.stable.h5.ConsoleErrorInfo;
import com.evdavex.stable.log.AppLogger;
import com.evdavex.stable.util2.PathUtils;

/**
 * What the app decides for its web views' pages: which urls they may open themselves, what
 * happens on errors, and the page a WebView belongs to.
 */
public class WebViewManager {

    private static WebViewManager sInstance;
    private final Context context;
    private final Config config = new Config();

    /** Settings of the web views. */
    public static class Config {
        /** Ask the user before a page with a certificate error goes on. */
        public boolean checkSsl = true;
    }

    private WebViewManager(Context context) {
        this.context = context;
    }

    public static synchronized WebViewManager get(Context context) {
        if (sInstance == null) {
            sInstance = new WebViewManager(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    /** The page a WebView shows: the WebView itself or the page view holding it. */
    public static a pageOf(WebView view) {
        if (view instanceof a) {
            return (a) view;
        }
        ViewParent parent = view != null ? view.getParent() : null;
        while (parent instanceof View) {
            if (parent instanceof a) {
                return (a) parent;
            }
            parent = parent.getParent();
        }
        return null;
    }

    public Context getContext() {
        return context;
    }

    public Config getConfig() {
        return config;
    }

    /**
     * True when the app opens the url itself instead of the page: the urls of other apps (tel:,
     * mailto:, sms:), which go to the app that opens them.
     */
    public boolean overrideUrlLoading(a page, String url) {
        if (url == null || page == null) {
            return false;
        }
        if (PathUtils.isAbsoluteUrl(url) || url.startsWith("data:") || url.startsWith("javascript:")) {
            return false;
        }
        if (url.startsWith("tel:") || url.startsWith("mailto:") || url.startsWith("sms:")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                AppLogger.warn("no app opens " + url);
            }
            return true;
        }
        return false;
    }

    /** True when the url must not load at all. */
    public boolean interceptUrl(String url) {
        return false;
    }

    public void onResourceLoad(String url) {
    }

    /** True when the app handled the page's error itself; false shows the widget's error page. */
    public boolean handlePageError(a page, int errorCode, String description, String url) {
        return false;
    }

    /** True when the app decided on the certificate error itself. */
    public boolean handleSslError(SslErrorHandler handler, SslError error) {
        return false;
    }

    public void reportError(ConsoleErrorInfo info) {
        ErrorReporter.getInstance(context).report(info);
    }

    /**
     * The page's render process is gone: its WebView can't be used again, so the page is
     * destroyed; true tells the WebView the app dealt with it.
     */
    public boolean handleRenderProcessGone(a page, ProcessGoneDetail detail) {
        AppLogger.warn("render process gone, crashed=" + (detail != null && detail.didCrash()));
        if (page != null && !page.v()) {
            page.destroy();
        }
        return true;
    }
}
