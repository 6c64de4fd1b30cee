package com.evdavex.stable.web2;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;

import com.evdavex.stable.util.DeviceInfo;
import com.evdavex.stable.frame2.ContentFrame;
import com.evdavex.stable.util2.LoadOptions;

/**
 * Same behaviour as WebFrameView but without pull-to-refresh; the web view is set as the content
 * of a ContentFrame.
 */
public class LegacyWebFrameView extends ContentFrame {

    private com.uzmap.pkg.uzcore.a webView;

    @Override
    public void updateChildView(View paramView, boolean paramBoolean1, boolean paramBoolean2) {
        if(paramBoolean1) {
            addView(paramView);
        } else {
            // Without the first flag the child goes into the web view, and this throws if no web
            // view is set yet.
            webView.a(paramView, paramBoolean2);
        }
    }

    @Override
    public String getUrl() {
        FrameWebView frameWebView = webView;
        return frameWebView != null ? frameWebView.getUrl() : null;
    }

    @Override
    public void evaluateScript(String paramString1, String paramString2) {
        WebViewHost localUzWebView = webView;
        if(localUzWebView != null)
            localUzWebView.executeScript(paramString1, paramString2, null);
    }

    @Override
    public void setRefreshable(boolean paramBoolean) {
        // The argument is passed on to the web view.
        if(webView != null)
            webView.b(paramBoolean);
    }

    @Override
    public void loadUrlWithCallback(String paramString, LoadOptions paramAdBasicParams) {

        WebViewHost localUzWebView = webView;
        if(localUzWebView != null) {
            localUzWebView.bindBridge(paramString, paramAdBasicParams);
            // The loaded flag is set only when a web view exists to take the bridge.
            setReady(true);
        }

    }

    @Override
    public com.uzmap.pkg.uzcore.a getWebView() {
        return webView;
    }

    @Override
    public int getLayerType() {
        // Before API 18, or with no web view, the frame's own layer type is reported.
        if((DeviceInfo.sdkVersion > Build.VERSION_CODES.JELLY_BEAN_MR1) && (webView != null))
            return ((View)webView).getLayerType();
        return super.getLayerType();
    }

    @Override
    public String getPageTitle() {
        return webView != null ? webView.a() : null;
    }

    @Override
    public void setLayerType(int paramInt, Paint paramPaint) {
        if((DeviceInfo.sdkVersion > Build.VERSION_CODES.JELLY_BEAN_MR1) && (webView != null)) {
            ((View)webView).setLayerType(paramInt, paramPaint);
            return;
        }
        super.setLayerType(paramInt, paramPaint);
    }

    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("frameh[");
        FrameWebView frameWebView = webView;
        stringBuilder.append(frameWebView != null ? frameWebView.getUrl() : "null");
        stringBuilder.append("]@");
        stringBuilder.append(Integer.toHexString(hashCode()));
        return stringBuilder.toString();
    }

    @Override
    public void pause() {
        WebViewHost localUzWebView = webView;
        if(localUzWebView != null)
            localUzWebView.pause();
    }

    @Override
    public void reload() {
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
    public void loadContent(com.uzmap.pkg.uzcore.a paramUZWebView, String paramString) {
        // A pager hands the web view it already holds back with the page's url, to load it.
        if (webView != null && webView == paramUZWebView) {
            loadUrlWithCallback(paramString, new LoadOptions());
            return;
        }
        webView = paramUZWebView;
        // Unlike WebFrameView, the frame's content view replaces the web view in the layout, and
        // no frame name is set.
        setContent((View)webView);
    }

    public LegacyWebFrameView(Context paramContext) {
        super(paramContext);
    }
}
