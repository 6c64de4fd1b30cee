/*
 * Runs a script in a WebView as a Runnable that BaseWebView posts to the main thread. From KitKat
 * it uses evaluateJavascript, which delivers the result to the callback. On older versions, or if
 * that call throws, it loads the script as a javascript: URL and reports null, since that route
 * yields no result.
 */
package com.evdavex.stable.webview2;

import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebView;

class JavascriptTask implements Runnable {
    private final String script;
    private final WebView webView;
    /**
     * Optional; it must be set before run for anything to be delivered.
     */
    private ValueCallback callback;

    private void runFallback() {
        String urlScript = new StringBuilder("javascript:").append(script)
                .toString();
        webView.loadUrl(urlScript);
        if (callback != null) {
            callback.onReceiveValue(null);
        }
    }

    void setCallback(ValueCallback callback) {
        this.callback = callback;
    }


    JavascriptTask(String script, WebView webView) {
        this.script = script;
        this.webView = webView;
    }

    private void evaluateWithWebView() {
        try {
            webView.evaluateJavascript(script, callback);
        } catch (Exception e) {
            runFallback();
        }
    }

    @Override
    public void run() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluateWithWebView();
        } else {
            runFallback();
        }
    }
}
