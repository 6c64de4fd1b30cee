/*
 * Handles a lost renderer on API 26 and later by reporting an error-level ConsoleErrorInfo and
 * then letting WebViewManager decide the return value.
 */
package com.evdavex.stable.h5;

import android.content.Context;
import android.util.Log;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;

import com.evdavex.sdk.ProcessGoneDetail;
import com.uzmap.pkg.uzcore.WebViewManager;

class WebViewClientApi26 extends WebViewClientApi24 {

    @Override
    public final boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail renderProcessGoneDetail) {
        String url = webView.getUrl();
        // An unknown page URL is reported as "unknown.html". The message distinguishes a renderer
        // crash from a system kill.
        ConsoleErrorInfo info = new ConsoleErrorInfo(url == null ? "unknown.html" : url);
        info.setLevel(Log.ERROR);
        String message = renderProcessGoneDetail.didCrash()
                ? "The WebView rendering process crashed because of an internal error, such as a memory."
                : "System killed the rendering process to reclaim memory.";
        info.setFallbackMessage(message);
        webViewManager.reportError(info);
        com.uzmap.pkg.uzcore.a appView = WebViewManager.pageOf(webView);
        // The manager's answer is returned to WebView; per the platform contract, false means the
        // app did not handle the loss and will be terminated.
        return webViewManager.handleRenderProcessGone(appView, new ProcessGoneDetail(renderProcessGoneDetail));
    }

    WebViewClientApi26(Context context, boolean decodeUrls, String tag) {
        super(context, decodeUrls, tag);
    }
}
