/*
 * Lets the page client reach its WebView through a narrow interface. The client can get a context,
 * a performance record and a switch for recording, and can install itself with setWebViewClient.
 */
package com.evdavex.stable.h5;

import android.content.Context;
import android.webkit.WebViewClient;

import com.evdavex.stable.log.PagePerformance;

/**
 * A WebView that gets the app's page client: its context, its performance record and the
 * client it uses.
 */
public interface WebViewHost {

    Context getContext();

    PagePerformance getPerformance();

    boolean isPerformanceEnabled();

    void setWebViewClient(WebViewClient client);

    /** Gives the WebView the page client of this API level. */
    static void installClient(WebViewHost host, boolean decodeUrls, String tag) {
        // Passes the host's choices straight on to BaseWebViewClient.install.
        BaseWebViewClient.install(host, decodeUrls, tag);
    }
}
