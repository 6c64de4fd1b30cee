/*
 * Builds a web view and its frame. createWebView picks WebViewContainer when useNative is set,
 * which also sets the frame host's layout mode to 0, and SimpleWebView otherwise. attachPlugin
 * picks the legacy frame only for the url "api-swipe", loads the url into the frame, then passes
 * the frame to the web view.
 */
package com.evdavex.stable.web2;

import android.content.Context;

import com.evdavex.stable.webview.WebViewContainer;
import com.evdavex.stable.frame2.AbstractRefreshFrame;
import com.evdavex.stable.frame2.WebConfig;
import com.evdavex.stable.webcore.SimpleWebView;

/**
 * Creates web views and the frames attached to them.
 */
public class ViewFactory {
	public static com.uzmap.pkg.uzcore.a createWebView(
			Context context, WebConfig frameHost,
			int webViewId, String type,
			boolean useNative) {

		com.uzmap.pkg.uzcore.a webView = null;
		if (useNative) {
			webView = new WebViewContainer(webViewId, context, frameHost);
			frameHost.setLayoutMode(0);
		} else {
			webView = new SimpleWebView(webViewId, context, frameHost);
		}
		webView.b(type);
		return webView;
	}

	public static AbstractRefreshFrame attachPlugin(Context context, com.uzmap.pkg.uzcore.a webView,
			String url) {

		AbstractRefreshFrame pluginView;
		if ("api-swipe".equals(url)) {
			pluginView = new LegacyWebFrameView(context);
		} else {
			pluginView = new WebFrameView(context);
		}

		pluginView.loadContent(webView, url);
		webView.a(pluginView);
		return pluginView;
	}
}
