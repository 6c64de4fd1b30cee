/*
 * Hosts a single web view inside a RefreshFrame and forwards frame operations to it. isAtTop,
 * isAtBottom and onPullRefresh implement the RefreshFrame hooks from the web view's scroll state
 * and require a loaded web view. loadContent adds a new web view as a child with factory layout
 * params and names the frame after its source. The remaining methods do nothing or return null or
 * false while no web view is set.
 */
package com.evdavex.stable.web2;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;

import com.evdavex.stable.util.DeviceInfo;
import com.evdavex.stable.frame2.RefreshFrame;
import com.evdavex.stable.layout.LayoutParamsFactory;
import com.evdavex.stable.util2.LoadOptions;

public class WebFrameView extends RefreshFrame {
	private com.uzmap.pkg.uzcore.a webView;
	/**
	 * Read once when the class loads, so later density changes are not seen.
	 */
	private static float contentRatio = AppEnvironment.density;

	@Override
	public void updateChildView(View childView, boolean keepRefreshing,
			boolean refreshing) {
		// keepRefreshing adds the child to this frame; otherwise it goes to the web view, which
		// must already be set.
		if (keepRefreshing)
			addView(childView);
		else
			webView.a(childView, refreshing);
	}

	@Override
	protected boolean isAtBottom() {
		// On API 14 and later, canScrollVertically(1) being false means the page cannot move
		// further down. In the older path the match is exact: ratio 2 and content height 500 give
		// 1000, which equals scrollY 400 plus height 600.
		if (DeviceInfo.sdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// without canScrollVertically, compare the scaled content height with the visible bottom edge
			int i = (int) (contentRatio * webView.getContentHeight());
			int j = webView.getScrollY();
			int k = webView.getHeight();
			return i == j + k;
		}
		return !webView.canScrollVertically(1);
	}

	@Override
	protected boolean isAtTop() {
		// Only a scroll offset of exactly zero counts as the top.
		return webView.getScrollY() == 0;
	}

	@Override
	protected void onPullRefresh() {
		webView.w();
	}

	@Override
	public String getUrl() {
		FrameWebView frameWebView = webView;
		return frameWebView != null ? frameWebView.getUrl() : null;
	}

	public void evaluateScript(String scriptId, String jsStr) {
		WebViewHost host = this.webView;
		if (host != null)
			host.executeScript(scriptId, jsStr, null);
	}

	public void setRefreshable(boolean enabled) {
		// The argument is passed on to the web view.
		if (this.webView != null)
			this.webView.b(enabled);
	}

	public void loadUrlWithCallback(String url, LoadOptions loadOptions) {

		WebViewHost host = this.webView;
		// Marks the frame ready only after the url is bound.
		if (host != null) {
			host.bindBridge(url, loadOptions);
			setReady(true);
		}

	}

	@Override
	public com.uzmap.pkg.uzcore.a getWebView() {
		return this.webView;
	}

	@Override
	public int getLayerType() {
		// JELLY_BEAN_MR1 is API 17, so the web view's own layer type is used from API 18.
		if ((DeviceInfo.sdkVersion > Build.VERSION_CODES.JELLY_BEAN_MR1) && (this.webView != null))
			return ((View) webView).getLayerType();
		return super.getLayerType();
	}

	public String getPageTitle() {
		return this.webView != null ? this.webView.a() : null;
	}

	@Override
	public void setLayerType(int layerType, Paint paint) {
		if ((DeviceInfo.sdkVersion > Build.VERSION_CODES.JELLY_BEAN_MR1) && (this.webView != null)) {
			((View) this.webView).setLayerType(layerType, paint);
			return;
		}
		super.setLayerType(layerType, paint);
	}

	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("frameh[");
		FrameWebView frameWebView = this.webView;
		stringBuilder
				.append(frameWebView != null ? frameWebView.getUrl() : "null");
		stringBuilder.append("]@");
		stringBuilder.append(Integer.toHexString(hashCode()));
		return stringBuilder.toString();
	}

	public void pause() {
		WebViewHost host = this.webView;
		if (host != null)
			host.pause();
	}

	public void reload() {
		if (this.webView != null) {
			// Null from the web view becomes "" before being passed back with null load options.
			String str = this.webView.a();
			if (str == null)
				str = "";
			this.webView.a(str, (LoadOptions) null);
		}
	}

	public void onResumeView() {
		if (this.webView != null)
			this.webView.resumePage();
	}

	public boolean canRefresh() {
		return this.webView != null ? this.webView.j() : false;
	}

	@Override
	public void loadContent(com.uzmap.pkg.uzcore.a newWebView, String src) {
		// A pager hands the web view it already holds back with the page's url, to load it.
		if (this.webView != null && this.webView == newWebView) {
			loadUrlWithCallback(src, new LoadOptions());
			return;
		}
		this.webView = newWebView;
		// Layout params are set before addView, so the child is added with the factory's params;
		// the frame is then named after src.
		FrameLayout.LayoutParams params = LayoutParamsFactory.create();
		((View) this.webView).setLayoutParams(params);
		addView((View) this.webView);
		setFrameName(src);
	}

	public WebFrameView(Context context) {
		super(context);
	}	
}
