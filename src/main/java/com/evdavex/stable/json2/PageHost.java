/*
 * Lists what page-level code needs from the page hosting it: the Android context and settings,
 * delayed posting, navigation, script evaluation, bridge messaging, and readiness and visibility
 * queries.
 */
package com.evdavex.stable.json2;

import android.content.Context;
import android.webkit.ValueCallback;

import com.evdavex.stable.log.PagePerformance;
import com.evdavex.stable.web2.EmptyMarker;
import com.evdavex.stable.identity.AppSettings;

public interface PageHost {
    Context getContext();
    AppSettings getSettings();
    boolean postDelayed(Runnable action, long delayMillis);
    void loadUrl3( String url );

    PagePerformance getPerformance();

    String getCurrentUrl();
    void setKeepScreenOn(boolean keep);
    String getTitle2();

    /**
     * ValueCallback is used raw, so this signature does not fix the type of the result.
     */
    void evaluateJavascript(String script, ValueCallback resultCallback);
    boolean isReady() ;
    void sendMessage(EmptyMarker message, String bridgeName);

    boolean isVisible();
}
