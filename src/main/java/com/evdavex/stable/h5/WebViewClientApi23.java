/*
 * Client for API 23 and later. It marks navigation start when a page commits, routes resource
 * errors by frame, and reports HTTP error responses to the performance listener.
 */
package com.evdavex.stable.h5;

import android.content.Context;
import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.evdavex.sdk.PerformanceContext;

import java.util.Map;

import org.json.JSONObject;

class WebViewClientApi23 extends WebViewClientApi21 {

    @Override
    public final void onPageCommitVisible(WebView view, String url) {
        // Navigation start is recorded when the page first becomes visible, and only when
        // reporting is enabled.
        if (reportEnabled) {
            listener.markNavigationStart();
        }
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        String url = request.getUrl().toString();
        boolean isMainFrame = request.isForMainFrame();
        int errorCode = error.getErrorCode();
        CharSequence description = error.getDescription();
        // Only main-frame errors go through reportPageError and can load an error page;
        // subresource failures are only logged.
        if (isMainFrame) {
            reportPageError(view, url, errorCode, description);
        } else {
            logLoadError(view, url, errorCode, description);
        }
    }

    @Override
    public final void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
        String failedUrl = request.getUrl().toString();
        int errorCode = response.getStatusCode();
        String description = response.getReasonPhrase();
        logLoadError(view, failedUrl, errorCode, description);
        if (reportEnabled) {
            String method = request.getMethod();
            Map<String, String> requestHeaders = request.getRequestHeaders();
            boolean isRedirect = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                isRedirect = request.isRedirect();
            }
            Map<String, String> responseHeaders = response.getResponseHeaders();
            PerformanceContext.HttpError error = new PerformanceContext.HttpError();
            error.name = failedUrl;
            error.method = method;
            error.requestHeader = requestHeaders != null ? new JSONObject(requestHeaders) : null;
            error.responseHeader = responseHeaders != null ? new JSONObject(responseHeaders) : null;
            error.responseStatus = errorCode;
            error.errorData = description;
            error.isRedirect = isRedirect;
            listener.addHttpError(error);
        }
    }

    WebViewClientApi23(Context context, boolean decodeUrls, String tag) {
        super(context, decodeUrls, tag);
    }
}
