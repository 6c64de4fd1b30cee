/*
 * Applies a fixed set of WebSettings to a WebView and offers small toggles for file-URL access,
 * user agent, viewport and zoom. configure is the main entry point: it turns on JavaScript,
 * storage, caching and geolocation with paths under app-private directories. It then derives file
 * and content access from the static accessState compared with defaultAccessMode, and finally
 * restores the default user agent if a custom one is set. The two static ints are shared by every
 * WebView this class touches.
 */
package com.evdavex.stable.webview2;

import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.evdavex.stable.images.CookieHelper;
import com.evdavex.stable.images.UserAgentManager;

public class WebViewConfigurator {
    /**
     * Read only through isDifferentFromState; while it keeps its default of 0, comparing it with
     * defaultAccessMode (1) gives true.
     */
    private static int accessState;

    private static int defaultAccessMode = 1;

    /**
     * Universal access and file-URL access always follow the flag together; both branches set the
     * same two values.
     */
    public static void setUniversalFileAccess(WebView webView, boolean enabled) {
        if (enabled) {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(enabled);
            webView.getSettings().setAllowFileAccessFromFileURLs(enabled);
        } else {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
        }
    }

    /**
     * With additive, userAgent is appended to the WebView's current string; otherwise it replaces
     * that string. Both paths go through UserAgentManager.
     */
    public static void applyScript(WebView webView, String userAgent, boolean additive) {
        if (additive) {
            UserAgentManager.appendUserAgent(webView, userAgent);
        } else {
            UserAgentManager.setUserAgentForWebView(webView, userAgent);
        }
    }

    public static void setWideViewport(WebView webView, boolean wide) {
        WebSettings settings = webView.getSettings();
        // Returns early when the viewport is already in the requested state, so overview mode only
        // changes together with a real viewport change.
        if (wide == settings.getUseWideViewPort()) {
            return;
        }
        settings.setUseWideViewPort(wide);
        settings.setLoadWithOverviewMode(wide);
    }

    public static void enableZoom(WebView webView, boolean enable) {
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
    }

    public static void configure(WebView webView, boolean enableAdditiveUserAgent) {
        String cacheDir;
        webView.setNetworkAvailable(true);
        final WebSettings settings = webView.getSettings();
        settings.setSaveFormData(false);
        settings.setSavePassword(false);
        settings.setLightTouchEnabled(false);
        settings.setJavaScriptEnabled(true);
        settings.setNeedInitialFocus(false);
        settings.setSupportMultipleWindows(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        // Goes through setWideViewport, so overview mode is switched on only if the wide viewport
        // was off.
        setWideViewport(webView, true);
        settings.setLoadsImagesAutomatically(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setDefaultTextEncodingName("UTF-8");
        Context context = webView.getContext();
        settings.setAppCacheEnabled(true);
        // getDir creates the folder if it is missing, so the app cache lives in an app-private
        // directory.
        settings.setAppCachePath(context.getDir("cache", Context.MODE_PRIVATE).getPath());
        settings.setGeolocationEnabled(true);
        // One directory is shared by the geolocation database and the database path set below.
        cacheDir = context.getDir("database", Context.MODE_PRIVATE).getPath();
        settings.setGeolocationDatabasePath(cacheDir);
        settings.setDatabaseEnabled(true);
        settings.setDatabasePath(cacheDir);
        settings.setDomStorageEnabled(true);
        settings.setDisplayZoomControls(false);
        // Reads before writing, so a mode that is already the default is left untouched; the text
        // zoom check below works the same way.
        if (WebSettings.LOAD_DEFAULT != settings.getCacheMode()) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        if (100 != settings.getTextZoom()) {
            settings.setTextZoom(100);
        }
        // With accessState at 0 and defaultAccessMode at 1, this passes true and enables file and
        // content access; if accessState equals 1, both become false.
        settings.setAllowFileAccess(isDifferentFromState(defaultAccessMode));
        settings.setAllowContentAccess(isDifferentFromState(defaultAccessMode));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // With the additive flag, the state is compared with itself, which gives false;
            // otherwise the same rule as file access applies. These setters exist only from Jelly
            // Bean on.
            boolean fileAccess = enableAdditiveUserAgent ? isDifferentFromState(accessState) : isDifferentFromState(defaultAccessMode);
            settings.setAllowUniversalAccessFromFileURLs(fileAccess);
            settings.setAllowFileAccessFromFileURLs(fileAccess);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        CookieHelper.getInstance().setThirdPartyEnabled(webView, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Runs last, so a custom user agent set earlier is reset for this WebView.
        if (UserAgentManager.hasCustomUserAgent()) {
            UserAgentManager.resetUserAgentForWebView(webView);
        }
    }

    // true when the given mode differs from the current access state
    private static boolean isDifferentFromState(int _state) {
        return accessState != _state;
    }
}
