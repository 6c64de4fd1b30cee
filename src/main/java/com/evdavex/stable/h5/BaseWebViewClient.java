/*
 * Routes WebView navigation, page-lifecycle, error, authentication and SSL callbacks to the shared
 * WebViewManager and to the page object that WebViewManager.pageOf returns for each view. install
 * picks the subclass that matches the device API level, attaches the performance listener and sets
 * the client on the host, so every later callback runs through the final overrides here. URL loads
 * go through optional content-URI conversion, then manager hooks, then a validity check.
 * onPageStarted records the encoded URL in currentUrl, and onPageFinished compares against it.
 * Main-frame failures go through reportPageError, which may load the widget's own error page.
 */
package com.evdavex.stable.h5;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evdavex.stable.animation2.DialogHelper;
import com.evdavex.stable.appcontext.UiStrings;
import com.evdavex.stable.webview2.AuthHelper;
import com.evdavex.stable.bridge.QueryParams;
import com.evdavex.stable.images.CookieHelper;
import com.evdavex.stable.log.AppLogger;
import com.evdavex.stable.log.PagePerformance;
import com.evdavex.stable.security.ContentUri;
import com.evdavex.stable.util2.FileUtils;
import com.evdavex.stable.util2.JsonBuilder;
import com.evdavex.stable.util2.LoadOptions;
import com.evdavex.stable.util2.PathUtils;
import com.evdavex.stable.web2.UrlHelper;
import com.uzmap.pkg.uzcore.WebViewManager;

import java.util.Map;

class BaseWebViewClient extends WebViewClient {

    /**
     * Set together with reportEnabled by setListener; it is only dereferenced when reportEnabled
     * is true, so it may stay null while reporting is off.
     */
    protected PagePerformance listener;
    protected String tag;
    protected WebViewManager webViewManager;
    /**
     * decodeUrls turns on conversion between content URIs and file URIs, both for incoming URLs
     * and for the error page path.
     */
    protected boolean decodeUrls, reportEnabled;
    /**
     * Holds the encoded URL from the latest onPageStarted. onPageFinished reports completion only
     * when the finished URL equals it.
     */
    protected String currentUrl = "";

    /**
     * Called only from install, before the client is handed to the host, so callbacks always see
     * the listener already in place.
     */
    private void setListener(PagePerformance listener, boolean reportEnabled) {
        this.listener = listener;
        this.reportEnabled = reportEnabled;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The legacy callback carries no request details, so every load is treated as a main-frame
        // GET with no redirect and no headers.
        return handleUrlLoading(view, url, true, false, "GET", null);
    }

    /**
     * Returning true cancels the load. The manager's override hook runs first, then interceptUrl,
     * then the validity check. Only a valid URL that none of these claimed reaches WebView.
     */
    protected final boolean handleUrlLoading(WebView view, String url, boolean isMain, boolean isRedirect, String method, Map<String, String> headers) {
        if (decodeUrls) {
            url = ContentUri.toFileUri(url);
        }
        com.uzmap.pkg.uzcore.a webview = WebViewManager.pageOf(view);
        if (webViewManager.overrideUrlLoading(webview, url)) {
            return true;
        }
        if (webViewManager.interceptUrl(url)) {
            return true;
        }
        // Invalid URLs are blocked rather than passed on; they are logged only in debug mode.
        if (!URLUtil.isValidUrl(url)) {
            if (AppLogger.debugMode) {
                AppLogger.debug("native", "WebViewClient shouldOverrideUrlLoading not valid Url: " + url);
            }
            return true;
        } else {
            // Returning false lets WebView load the URL itself, after the page object has been
            // given it.
            webview.f(url);
            return false;
        }
    }

    @Override
    public final void onPageStarted(WebView webView, String s, Bitmap bitmap) {
        com.uzmap.pkg.uzcore.a webview = WebViewManager.pageOf(webView);
        // Skipped when the page's v() check holds; onPageFinished and reportPageError use the same
        // guard.
        if (webview.v()) {
            return;
        }
        // Ignored URLs leave currentUrl unchanged, so their finish callbacks also fail the match
        // in onPageFinished.
        if (PathUtils.isIgnoredUrl(s)) {
            return;
        }
        String encodedUrl = UrlHelper.encodeValue(s);
        webview.d(encodedUrl);
        currentUrl = encodedUrl;
        // The page gets the raw URL here, not the encoded one, together with whether it is http.
        webview.a(s, bitmap, PathUtils.isHttpUrl(s));
    }

    @Override
    public final void onPageFinished(WebView webView, String s) {
        com.uzmap.pkg.uzcore.a webview = WebViewManager.pageOf(webView);
        if (webview.isStopped() || webview.v()) {
            return;
        }
        if (PathUtils.isIgnoredUrl(s)) {
            return;
        }
        String originalUrl = webView.getOriginalUrl();
        // A finish counts only when the URL equals both the last started URL and the WebView's
        // original URL. Finishes that belong to any other load are dropped.
        if (currentUrl.equals(s) && s.equals(originalUrl)) {
            boolean isHttp = PathUtils.isHttpUrl(s);
            webview.b(s, isHttp);
            if (isHttp) {
                // Cookies are flushed only after http pages finish.
                CookieHelper.getInstance().flushCookies();
            }
        }
    }

    @Override
    public final void onLoadResource(WebView webView, String s) {
        if (reportEnabled) {
            listener.markResourceLoaded(s);
        }
        if (AppLogger.debugMode)
            AppLogger.debug("native", "WebViewClient onLoadResource: " + s);
        // The manager is told about every resource, whether or not reporting or debug logging is
        // on.
        webViewManager.onResourceLoad(s);
    }

    @Override
    public final void doUpdateVisitedHistory(WebView webView, String s, boolean reload) {
    }

    @Override
    public final void onScaleChanged(WebView webView, float pre, float cur) {
    }

    @Override
    public final void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler httpAuthHandler,
                                                String host, String realm) {
        String username = null;
        String password = null;
        // Saved credentials are used only when the handler allows it and a view exists. Both
        // values must come back in an array of exactly two; anything else, such as a one-element
        // array, falls through to AuthHelper.
        if (httpAuthHandler.useHttpAuthUsernamePassword() && view != null) {
            String[] credential = AuthHelper.getSavedCredentials(view, host, realm);
            if (credential != null && credential.length == 2) {
                username = credential[0];
                password = credential[1];
            }
        }
        if (username != null && password != null) {
            httpAuthHandler.proceed(username, password);
        } else {
            AuthHelper.handleAuthRequest(view, httpAuthHandler, host, realm);
        }
    }

    @Override
    public final void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        AppLogger.warn("onReceivedLoginRequest: " + realm + ", " + account + ", " + args);
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The legacy error callback has no frame information, so every error is treated as a page
        // error.
        reportPageError(view, failingUrl, errorCode, description);
    }

    protected final void reportPageError(WebView view, String url, int errorCode, CharSequence description) {
        AppLogger.warn("onReceivedPageError: " + url + ", " + errorCode + ", " + description);
        com.uzmap.pkg.uzcore.a webview = WebViewManager.pageOf(view);
        if (webview.v()) {
            return;
        }
        webview.a(url, errorCode, description);
        // A null description reaches the manager as an empty string.
        if (webViewManager.handlePageError(webview, errorCode, description != null ? description.toString() : "", url)) {
            return;
        }
        // An unknown error on an http page shows no error page
        if (PathUtils.isHttpUrl(url)) {
            if (errorCode == -1) {
                return;
            }
        }
        // The error details are attached to the page before the error page load begins.
        JsonBuilder b = new JsonBuilder();
        b.put("failedUrl", url);
        b.put("errorCode", errorCode);
        b.put("description", description);
        webview.a(new QueryParams(b.toString()));
        url = webview.getWidgetInfo().rootPath + "error/error.html";
        if (decodeUrls) {
            // The existence check uses the converted path. If the file is missing, no page is
            // loaded.
            url = ContentUri.toContentUri(url);
        }
        if (FileUtils.exists(url)) {
            webview.a(url, (LoadOptions) null);
        }
    }

    /**
     * Handles subresource failures. Favicon misses are dropped, and the view's current URL is
     * logged as the page context.
     */
    protected final void logLoadError(WebView view, String url, int errorCode, CharSequence description) {
        if (url != null && url.endsWith("favicon.ico")) {
            return;
        }
        String msg = description == null ? "" : description.toString();
        AppLogger.printWebError(view.getUrl(), url, errorCode, msg);
    }

    @Override
    public final void onReceivedSslError(WebView webView, final SslErrorHandler sslErrorHandler, SslError sslError) {
        // The manager gets the first chance to decide. If it doesn't, the load proceeds without
        // asking when checkSsl is off; otherwise a confirm dialog decides.
        if (webViewManager.handleSslError(sslErrorHandler, sslError)) {
            return;
        }
        if (!webViewManager.getConfig().checkSsl) {
            sslErrorHandler.proceed();
            return;
        }

        DialogHelper.AlertOptions options = DialogHelper.newAlertOptions(UiStrings.alertTitle,
                UiStrings.certificateWarning);
        options.setPositiveText(UiStrings.continueLabel);
        options.setNegativeText(UiStrings.backLabel);
        DialogHelper.showConfirm(webViewManager.getContext(), options, new DialogHelper.ResultCallback() {
            @Override
            public void onResult(int result, String s) {
                // A result of -1 proceeds and -2 cancels; any other result leaves the handler
                // unanswered.
                if (result == -1) {
                    sslErrorHandler.proceed();
                } else if (result == -2) {
                    sslErrorHandler.cancel();
                }
            }
        });
    }

    @Override
    public final void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        // Redirect chains are always continued, never cancelled.
        continueMsg.sendToTarget();
    }

    /**
     * Chooses the deepest subclass whose minimum API level the device meets. For example, API 25
     * gets WebViewClientApi24 and API 28 gets WebViewClientApi26. The render-process client is
     * added only on Q and later, and only when the host is actually a WebView.
     */
    static final void install(WebViewHost host, boolean decodeUrls, String tag) {
        BaseWebViewClient client;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            client = new BaseWebViewClient(host.getContext(), decodeUrls, tag);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            client = new WebViewClientApi11(host.getContext(), decodeUrls, tag);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            client = new WebViewClientApi21(host.getContext(), decodeUrls, tag);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            client = new WebViewClientApi23(host.getContext(), decodeUrls, tag);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            client = new WebViewClientApi24(host.getContext(), decodeUrls, tag);
        } else {
            client = new WebViewClientApi26(host.getContext(), decodeUrls, tag);
        }
        client.setListener(host.getPerformance(), host.isPerformanceEnabled());
        host.setWebViewClient(client);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && host instanceof WebView) {
            ((WebView) host).setWebViewRenderProcessClient(new RenderProcessMonitor(host.getContext()));
        }
    }

    static final void detach(WebViewHost host) {
        host.setWebViewClient(null);
    }

    /**
     * The listener is not set here, so a client built outside install keeps reportEnabled false.
     */
    BaseWebViewClient(Context context, boolean decodeUrls, String tag) {
        this.decodeUrls = decodeUrls;
        this.tag = tag;
        webViewManager = WebViewManager.get(context);
    }
}
