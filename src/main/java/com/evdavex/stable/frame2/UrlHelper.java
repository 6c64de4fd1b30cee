/*
 * Callback contract for a web frame. It receives page start, progress, finish and error events
 * plus named frame events, and supplies its frame index, query parameters, app settings and frame
 * flags. It extends PageCallback.
 */
package com.evdavex.stable.frame2;

import android.graphics.Bitmap;

import com.evdavex.stable.bridge.QueryParams;
import com.evdavex.stable.identity.AppSettings;
import com.uzmap.pkg.uzcore.a;

/**
 * Web助手
 */
public interface UrlHelper extends PageCallback {

    void onFrameEvent(String name, int eventType, int progress, String errorMessage, String url);

    void onPageFinished(a webView, String url, boolean success);

    void onPageStarted(a webView, String url, Bitmap favicon, boolean isReload);

    void onProgressChanged(a webView, int progress);

    void onReceivedError(a webView, String url);

    int getFrameIndex();

    QueryParams getQueryParams();

    AppSettings getAppSettings();

    int getFrameFlags();

}
