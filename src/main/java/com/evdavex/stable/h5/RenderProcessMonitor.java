/*
 * Reports when a WebView's render process becomes responsive or unresponsive. Each callback logs
 * the event and wraps the page URL in a ConsoleErrorInfo carrying a message that names the state.
 * It then hands that info to the error reporter fetched once at construction.
 */
package com.evdavex.stable.h5;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewRenderProcess;
import android.webkit.WebViewRenderProcessClient;

import com.evdavex.stable.log.AppLogger;
import com.uzmap.pkg.uzcore.ErrorReporter;

/****************************************************************************
 * @describe 监听 webview 渲染进程响应/无响应状态并上报
 ****************************************************************************/
final class RenderProcessMonitor extends WebViewRenderProcessClient {
    protected ErrorReporter reporter;

    /**
     * Fetches the reporter once so both callbacks can report without looking it up again.
     */
    RenderProcessMonitor(Context context){
        reporter = ErrorReporter.getInstance(context);
    }

    @Override
    public void onRenderProcessResponsive(WebView webView, WebViewRenderProcess renderProcess) {
        AppLogger.error("WebView render process on responsive!");
        String url = webView.getUrl();
        // getUrl can return null, for example before any page has loaded, so a placeholder keeps
        // the report's URL non-null.
        if (null == url) url = "unknown.html";
        ConsoleErrorInfo info = new ConsoleErrorInfo(url);
        // Both callbacks report at Log.ERROR and differ only in the fallback message.
        info.setLevel(Log.ERROR);
        info.setFallbackMessage("WebView render process on responsive!");
        reporter.report(info);
    }

    @Override
    public void onRenderProcessUnresponsive(WebView webView, WebViewRenderProcess renderProcess) {
        AppLogger.error("WebView render process on unresponsive!");
        String url = webView.getUrl();
        if (null == url) url = "unknown.html";
        ConsoleErrorInfo info = new ConsoleErrorInfo(url);
        info.setLevel(Log.ERROR);
        info.setFallbackMessage("WebView render process on unresponsive!");
        reporter.report(info);
    }
}
