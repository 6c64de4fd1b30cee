package com.evdavex.stable.frame2;

import android.graphics.Bitmap;

import com.evdavex.stable.bridge.QueryParams;
import com.evdavex.stable.identity.AppSettings;
import com.uzmap.pkg.uzcore.CoreWebView;

/**
 * Web助手
 */
public interface UrlHelper extends PageCallback {

    void onMessage(String message, int level, int type, String sourceId, String stack);

    void onPageFinished(CoreWebView webView, String url, boolean success);

    /*网页标题图标*/
    void onPageIcon(CoreWebView webView, String title, Bitmap icon, boolean isFirst);

    void onPageProgress(CoreWebView webView, int progress);

    void onPageStarted(CoreWebView webView, String url);

    int getLevel();

    QueryParams getConfig();

    AppSettings getResource();

    int getCount();

}
