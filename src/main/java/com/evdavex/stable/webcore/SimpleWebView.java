/*
 * Adapts the runtime's page-view API to a private WebView subclass. Loading, navigation, history,
 * scrolling, timers and JavaScript calls are forwarded to it, several of them guarded by v(). In
 * the other direction, the inner PageWebView feeds progress, console messages, user actions,
 * performance lookups and over-scroll back to the outer view. JavaScript interfaces added through
 * a(EmptyMarker, String) are exposed to the page, and a JsCallback among them also receives
 * console messages.
 */
package com.evdavex.stable.webcore;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.evdavex.stable.frame2.WebConfig;
import com.evdavex.stable.h5.ConsoleErrorInfo;
import com.evdavex.stable.h5.WebViewHost;
import com.evdavex.stable.log.AppLogger;
import com.evdavex.stable.log.PagePerformance;
import com.evdavex.stable.web2.EmptyMarker;
import com.evdavex.stable.webview.BaseWebView;
import com.evdavex.stable.webview.JsCallback;
import com.evdavex.stable.webview2.WebViewConfigurator;
import com.uzmap.pkg.uzcore.UserInput;

import java.util.Map;

/**
 * A page shown as HTML: the page view around an Android WebView, which gets the app's page
 * client (h5) and the page's JavaScript interface.
 */
public class SimpleWebView extends BaseWebView {

    /**
     * Created in the constructor to fill this view; every forwarding method acts on it.
     */
    private final PageWebView webView;
    /**
     * The last JsCallback registered through a(EmptyMarker, String); while it is null, console
     * messages are not forwarded.
     */
    private JsCallback jsHandler;

    public SimpleWebView(int type, Context context, WebConfig config) {
        super(type, context, config);
        webView = new PageWebView(context);
        addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The view type is passed as its decimal text.
        WebViewHost.installClient(webView, false, String.valueOf(type));
    }

    /** The Android WebView showing the page. */
    public WebView getWebView() {
        return webView;
    }

    @Override
    public void a(EmptyMarker mark, String tag) {
        // A later JsCallback replaces the earlier one as console receiver. Every mark, JsCallback
        // or not, is exposed to the page under the tag.
        if (mark instanceof JsCallback) {
            jsHandler = (JsCallback) mark;
        }
        webView.addJavascriptInterface(mark, tag);
    }

    @Override
    public void g(String tag) {
        // A null tag is ignored, and removing the interface leaves jsHandler as it is.
        if (tag != null) {
            webView.removeJavascriptInterface(tag);
        }
    }

    @Override
    public void a(String js, ValueCallback callback) {
        // When v() returns true the script is not run and the callback is never called.
        if (v()) {
            return;
        }
        webView.evaluateScript(js, callback);
    }

    @Override
    public void loadUrl(String url, Map<String, String> headers) {
        // d(url) runs before the load starts.
        d(url);
        webView.loadUrl(url, headers);
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        webView.loadData(data, mimeType);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding,
            String historyUrl) {
        webView.loadHtml(baseUrl, data, historyUrl);
    }

    @Override
    public String getUrl() {
        return webView.getUrl();
    }

    @Override
    public String getTitle() {
        return webView.getTitle();
    }

    @Override
    public Bitmap getFavicon() {
        return webView.getFavicon();
    }

    @Override
    public int getProgress() {
        return webView.getProgress();
    }

    @Override
    public int getContentHeight() {
        return webView.getContentHeight();
    }

    @Override
    public void goBack() {
        webView.goBack();
    }

    @Override
    public boolean canGoBack() {
        return webView.canGoBack();
    }

    @Override
    public void goForward() {
        webView.goForward();
    }

    @Override
    public boolean canGoForward() {
        return webView.canGoForward();
    }

    @Override
    public void goBackOrForward(int steps) {
        webView.goBackOrForward(steps);
    }

    @Override
    public boolean canGoBackOrForward(int steps) {
        return webView.canGoBackOrForward(steps);
    }

    @Override
    public boolean pageUp(boolean top) {
        return webView.pageUp(top);
    }

    @Override
    public boolean pageDown(boolean bottom) {
        return webView.pageDown(bottom);
    }

    @Override
    public boolean b(int x, int y) {
        // Returns false without scrolling when v() is true; otherwise it scrolls by the offset and
        // reports true.
        if (v()) {
            return false;
        }
        webView.scrollBy(x, y);
        return true;
    }

    @Override
    public boolean a(int x, int y) {
        // Same guard as b(int, int), but scrolls to an absolute position.
        if (v()) {
            return false;
        }
        webView.scrollTo(x, y);
        return true;
    }

    @Override
    public void stopLoading() {
        webView.stopLoading();
    }

    @Override
    public void reload() {
        webView.reload();
    }

    @Override
    public void clearCache(boolean includeDiskFiles) {
        webView.clearCache(includeDiskFiles);
    }

    @Override
    public void clearHistory() {
        webView.clearHistory();
    }

    @Override
    public void pauseTimers() {
        webView.pauseTimers();
    }

    @Override
    public void resumeTimers() {
        webView.resumeTimers();
    }

    @Override
    public void pause() {
        webView.pause();
    }

    /**
     * Calls resumeView on the page view; p() and pause() both call its pause.
     */
    @Override
    public void E() {
        webView.resumeView();
    }

    @Override
    public void p() {
        webView.pause();
    }

    @Override
    public void destroy() {
        // Nothing is torn down while v() returns true. Otherwise the base view is destroyed first,
        // then the WebView is marked and destroyed.
        if (v()) {
            return;
        }
        super.destroy();
        webView.markDestroyed();
        webView.destroy();
    }

    /**
     * The Android WebView of the page.
     */
    private class PageWebView extends com.evdavex.stable.webview2.BaseWebView implements WebViewHost {

        /**
         * The base class is named by its full package because the simple name BaseWebView means
         * the outer class's imported base. The constructor configures the view and installs a
         * chrome client.
         */
        PageWebView(Context context) {
            super(context, true);
            WebViewConfigurator.configure(this, false);
            setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // Progress is passed to c only while v() is false.
                    if (!SimpleWebView.this.v()) {
                        SimpleWebView.this.c(newProgress);
                    }
                }

                @Override
                public boolean onConsoleMessage(ConsoleMessage message) {
                    if (jsHandler != null) {
                        // Built from the message's source, line, text and level, with the level
                        // mapped by AppLogger.toPriority.
                        ConsoleErrorInfo info = new ConsoleErrorInfo(message.sourceId());
                        info.setLineNumber(message.lineNumber());
                        info.setFallbackMessage(message.message());
                        info.setLevel(AppLogger.toPriority(message.messageLevel()));
                        jsHandler.onMessage(info);
                    }
                    // Returning false leaves the WebView's default console handling in place,
                    // whether or not jsHandler saw the message.
                    return false;
                }
            });
        }

        @Override
        public PagePerformance getPerformance() {
            return SimpleWebView.this.r();
        }

        @Override
        public boolean isPerformanceEnabled() {
            // Enabled exactly when r() returns a non-null value; getPerformance hands out that
            // same value.
            return SimpleWebView.this.r() != null;
        }

        @Override
        protected boolean handleKeyEvent(KeyEvent event) {
            return false;
        }

        @Override
        protected boolean handleAction(UserInput.Action action) {
            // User actions are decided by the outer view's a(UserInput.Action).
            return SimpleWebView.this.a(action);
        }

        @Override
        protected boolean handleDownload(String url, String userAgent, String contentDisposition,
                String mimetype, long contentLength) {
            return false;
        }

        @Override
        protected void onFocusChanged(View view, boolean hasFocus) {
        }

        @Override
        protected boolean handleKeyUp(int keyCode) {
            return false;
        }

        /** The page's over-scroll is the page view's: at the bottom it raises scrolltobottom. */
        @Override
        protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
            // The WebView's own over-scroll handling runs before the outer view is told.
            super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
            SimpleWebView.this.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        }
    }
}
