/*
 * Holds one BaseWebView and hands it out, forwarding url loads and scripts to its overloaded a
 * methods.
 */
package com.uzmap.pkg.openapi;

import android.view.View;
import android.webkit.ValueCallback;

import com.evdavex.stable.util2.LoadOptions;
import com.evdavex.stable.webview.BaseWebView;

/**
 * Access to one of the runtime's web views for code that embeds it: its view, loading a url and
 * running a script.
 */
public class WebViewProvider {

    private final BaseWebView webView;

    public WebViewProvider(BaseWebView webView) {
        this.webView = webView;
    }

    public View getView() {
        return webView;
    }

    public void loadUrl(String url) {
        // A new LoadOptions is made on every call, so loads never share options.
        webView.a(url, new LoadOptions());
    }

    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        webView.a(script, callback);
    }
}
