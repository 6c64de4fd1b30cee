/*
 * Client for API 21 and later. It answers TLS client-certificate requests and moves interception
 * to the WebResourceRequest callback, passing the request's method, headers and main-frame flag
 * into shouldInterceptUrl.
 */
package com.evdavex.stable.h5;

import android.app.Activity;
import android.content.Context;
import android.security.KeyChain;
import android.security.KeyChainAliasCallback;
import android.webkit.ClientCertRequest;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.evdavex.stable.webview2.ClientCertTask;
import com.evdavex.stable.util.ActivityUtils;
import com.evdavex.stable.util.AppLifecycleMonitor;

import java.util.Map;

class WebViewClientApi21 extends WebViewClientApi11 {

    @Override
    public final void onReceivedClientCertRequest(WebView webView, final ClientCertRequest request) {
        // The request is ignored unless the entrance screen is resumed. A stored certificate is
        // tried first. The request is also ignored when no activity is available to host the
        // system key picker.
        AppLifecycleMonitor monitor = AppLifecycleMonitor.getInstance();
        if (!monitor.isEntranceResumed()) {
            request.ignore();
            return;
        }
        if (ClientCertTask.tryStoredCertificate(request)) {
            return;
        }
        Activity activity = ActivityUtils.getActivity(webViewManager.getContext());
        if (activity == null) {
            request.ignore();
            return;
        }
        KeyChain.choosePrivateKeyAlias(
                activity,
                new KeyChainAliasCallback() {
                    @Override
                    public void alias(String s) {
                        // A null alias means no key was chosen, so the request is cancelled. A
                        // chosen alias goes to ClientCertTask with the application context, which
                        // outlives the activity.
                        if (s == null) {
                            request.cancel();
                            return;
                        }
                        new ClientCertTask(
                                webViewManager.getContext().getApplicationContext(),
                                request, s).execute();
                    }
                },
                request.getKeyTypes(),
                request.getPrincipals(),
                request.getHost(),
                request.getPort(),
                null);
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        boolean isMain = request.isForMainFrame();
        boolean isRedirect = request.hasGesture();
        String method = request.getMethod();
        Map<String, String> headers = request.getRequestHeaders();
        return shouldInterceptUrl(view, url, isMain, isRedirect, method, headers);
    }

    WebViewClientApi21(Context context, boolean decodeUrls, String tag) {
        super(context, decodeUrls, tag);
    }
}
