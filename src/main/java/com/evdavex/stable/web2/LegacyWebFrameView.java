/*
 * Hosts a single web view inside a ContentFrame and forwards frame operations to it. loadContent
 * installs the web view; until then most methods do nothing or return null or false. Layer type is
 * read and set on the web view itself from API 18 onward, and on the frame otherwise.
 */
package com.evdavex.stable.web2;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;

import com.evdavex.stable.util.DeviceInfo;
import com.evdavex.stable.frame2.ContentFrame;
import com.evdavex.stable.util2.LoadOptions;

public class LegacyWebFrameView extends ContentFrame {

    /**
     * Null until loadContent runs; replaced only when a different instance is passed in.
     */
    private com.uzmap.pkg.uzcore.a webView;

    @Override
    public void updateChildView(View childView, boolean keepRefreshing, boolean refreshing) {
        // With keepRefreshing the child becomes a child of this frame; otherwise it goes to the
        // web view, which must already be set.
        if(keepRefreshing) {
            addView(childView);
        } else {
            webView.a(childView, refreshing);
        }
    }

    @Override
    public String getUrl() {
        FrameWebView frameWebView = webView;
        return frameWebView != null ? frameWebView.getUrl() : null;
    }

    @Override
    public void evaluateScript(String scriptId, String jsStr) {
        WebViewHost host = webView;
        if(host != null)
            host.executeScript(scriptId, jsStr, null);
    }

    @Override
    public void setRefreshable(boolean enabled) {
        // The argument is passed on to the web view.
        if(webView != null)
            webView.b(enabled);
    }

    @Override
    public void loadUrlWithCallback(String url, LoadOptions loadOptions) {

        WebViewHost host = webView;
        // The frame is marked ready only after binding; with no web view its ready state is left
        // as it was.
        if(host != null) {
            host.bindBridge(url, loadOptions);
            setReady(true);
        }

    }

    @Override
    public com.uzmap.pkg.uzcore.a getWebView() {
        return webView;
    }

    @Override
    public int getLayerType() {
        // JELLY_BEAN_MR1 is API 17, so the check holds on API 18 and later.
        if((DeviceInfo.sdkVersion > Build.VERSION_CODES.JELLY_BEAN_MR1) && (webView != null))
            return ((View)webView).getLayerType();
        return super.getLayerType();
    }

    @Override
    public String getPageTitle() {
        return webView != null ? webView.a() : null;
    }

    @Override
    public void setLayerType(int layerType, Paint paint) {
        if((DeviceInfo.sdkVersion > Build.VERSION_CODES.JELLY_BEAN_MR1) && (webView != null)) {
            ((View)webView).setLayerType(layerType, paint);
            return;
        }
        super.setLayerType(layerType, paint);
    }

    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        // Produces text like "frameh[null]@1a2b3c" before a web view is set.
        stringBuilder.append("frameh[");
        FrameWebView frameWebView = webView;
        stringBuilder.append(frameWebView != null ? frameWebView.getUrl() : "null");
        stringBuilder.append("]@");
        stringBuilder.append(Integer.toHexString(hashCode()));
        return stringBuilder.toString();
    }

    @Override
    public void pause() {
        WebViewHost host = webView;
        if(host != null)
            host.pause();
    }

    @Override
    public void reload() {
        // Reads the same value getPageTitle returns, turns null into "", and passes it back to the
        // web view with null load options.
        if(webView != null) {
            String str = webView.a();
            if(str == null)
                str = "";
            webView.a(str, (LoadOptions) null);
        }
    }

    @Override
    public void onResumeView() {
        if(webView != null)
            webView.resumePage();
    }

    @Override
    public boolean canRefresh() {
        return webView != null ? webView.j() : false;
    }

    @Override
    public void loadContent(com.uzmap.pkg.uzcore.a newWebView, String src) {
        // A pager hands the web view it already holds back with the page's url, to load it.
        if (webView != null && webView == newWebView) {
            loadUrlWithCallback(src, new LoadOptions());
            return;
        }
        webView = newWebView;
        // The new web view becomes the frame's content through setContent; the early return above
        // keeps the same instance from being set twice.
        setContent((View)webView);
    }

    public LegacyWebFrameView(Context context) {
        super(context);
    }
}
