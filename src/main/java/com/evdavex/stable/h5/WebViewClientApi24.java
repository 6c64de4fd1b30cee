/*
 * Adds the request-based override of shouldOverrideUrlLoading for newer WebView versions,
 * forwarding the url, frame, redirect, method and headers of the request to the shared
 * handleUrlLoading.
 */
package com.evdavex.stable.h5;

import android.content.Context;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

/**
 * From API 24 a page's navigation comes with its request: main frame, redirect, method and
 * headers.
 */
class WebViewClientApi24 extends WebViewClientApi23 {

    /**
     * Declared final so that every subclass goes through handleUrlLoading with the full request
     * details.
     */
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return handleUrlLoading(view, request.getUrl().toString(), request.isForMainFrame(),
                request.isRedirect(), request.getMethod(), request.getRequestHeaders());
    }

    WebViewClientApi24(Context context, boolean decodeUrls, String tag) {
        super(context, decodeUrls, tag);
    }
}
