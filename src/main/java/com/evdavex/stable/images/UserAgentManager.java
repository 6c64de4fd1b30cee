/*
 * Builds user agent strings for WebViews and applies them, drawing on three static sources: the
 * system default, an optional full custom override and a list of extra suffixes. applyUserAgent
 * writes a string into a view's settings and records it under a tag from WebShare, so
 * getUserAgentForTag can answer later. The global string is computed once and cached, so custom
 * and extra values have to be set before the first getGlobalUserAgent call to affect it.
 */
package com.evdavex.stable.images;

import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.evdavex.sdk.WebShare;
import com.evdavex.stable.appcontext.AppContext;
import com.evdavex.stable.log.AppLogger;
import com.evdavex.stable.util2.StringUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class UserAgentManager {

    /**
     * Suffixes appended to built user agents, each added at most once per string through a
     * contains check.
     */
    private static List<String> extraUserAgents = new ArrayList<>();
    private static String cachedUserAgent = null;
    private static String customUserAgent;
    private static final String defaultUserAgent = "Mozilla/5.0 (Linux; Android " + android.os.Build.VERSION.RELEASE + "; " + Build.MODEL + " Build/" + android.os.Build.ID + "; wv) " +
                    "AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/57.0.2987.132 Mobile Safari/537.36";

    // user agent last applied to each WebView, keyed by its tag
    private static Hashtable<String, String> webViewUserAgents = new Hashtable<>();

    public static void addExtraUserAgent(String ua) {
        if (!StringUtils.isEmpty(ua)) {
            extraUserAgents.add(ua);
        }
    }

    /**
     * On API 17 and later the platform default is used, with the built-in string as fallback on
     * older devices or when that call throws.
     */
    private static String getSystemUserAgent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                return WebSettings.getDefaultUserAgent(AppContext.getContext());
            } catch (Exception e) {
            }
        }
        return defaultUserAgent;
    }

    public static boolean hasCustomUserAgent() {
        return extraUserAgents.size() > 0 || customUserAgent != null;
    }

    /**
     * Adds the suffix after a space unless the current string already contains it, so repeated
     * calls do not duplicate it; an empty current string starts from the system default.
     */
    public static void appendUserAgent(WebView webView, String ua) {
        if (webView == null) {
            AppLogger.warnAcw("appendUserAgentForWebView method in, but WebView is null.");
            return;
        }

        String currUA = webView.getSettings().getUserAgentString();

        if (StringUtils.isEmpty(currUA)) {
            currUA = getSystemUserAgent();
        }

        if (!currUA.contains(ua)) {
            currUA = currUA + " " + ua;
        }

        applyUserAgent(webView, currUA);
    }

    public final static String getUserAgentForWebView(WebView webView) {
        if (webView == null) {
            AppLogger.warnAcw("getUserAgentForWebView method in, but WebView is null. return getGlobalUserAgent()");
            return getGlobalUserAgent();
        }

        String currUA = webView.getSettings().getUserAgentString();

        if (StringUtils.isEmpty(currUA)) {
            currUA = getSystemUserAgent();
        }

        // Extra suffixes take precedence: when any exist, the custom agent is ignored here, unlike
        // in getGlobalUserAgent.
        if (extraUserAgents.size() > 0) {
            for (String ua : extraUserAgents) {
                if (!currUA.contains(ua)) {
                    currUA = currUA + " " + ua;
                }
            }
        } else if (customUserAgent != null) {
            currUA = customUserAgent;
        }

        return currUA;
    }

    public static void setCustomUserAgent(String ua) {
        customUserAgent = ua;
    }

    public final static void removeUserAgentForWebView(WebView webView) {
        String webViewTag = WebShare.makeWebviewTag(webView);
        webViewUserAgents.remove(webViewTag);
    }

    /**
     * An empty tag, or one with no recorded entry, falls back to the global user agent.
     */
    public final static String getUserAgentForTag(String tag) {
        if (StringUtils.isEmpty(tag)) {
            return getGlobalUserAgent();
        }

        String ua = WebShare.revertWebviewTag(tag);
        ua = webViewUserAgents.get(ua);
        if (ua == null) {
            ua = getGlobalUserAgent();
        }
        return ua;
    }

    /**
     * Reapplies the computed string, which also records it under the view's tag.
     */
    public static void resetUserAgentForWebView(WebView webView) {
        String ua = getUserAgentForWebView(webView);
        applyUserAgent(webView, ua);
    }

    /**
     * Example: with no custom agent and one suffix S, the result is the system string plus a space
     * and S; with a custom agent set, it is used unchanged and the suffixes are ignored.
     */
    public final static String getGlobalUserAgent() {
        if (cachedUserAgent != null) {
            return cachedUserAgent;
        }

        String currUA = customUserAgent;

        if (currUA == null) {
            currUA = getSystemUserAgent();
            for (String ua : extraUserAgents) {
                if (!currUA.contains(ua)) {
                    currUA = currUA + " " + ua;
                }
            }
        }

        cachedUserAgent = currUA;

        return currUA;
    }

    private static void applyUserAgent(WebView webView, String userAgent) {
        WebSettings settings = webView.getSettings();
        settings.setUserAgentString(userAgent);

        String tag = WebShare.makeWebviewTag(webView);
        webViewUserAgents.put(tag, userAgent);
    }

    /**
     * Suffixes missing from ua are appended; a null ua skips this step and is applied as given.
     */
    public static void setUserAgentForWebView(WebView webView, String ua) {
        if (webView == null) {
            AppLogger.warnAcw("setUserAgentForWebView method in, but WebView is null.");
            return;
        }

        if (extraUserAgents.size() > 0 && ua != null) {
            for (String eua : extraUserAgents) {
                if (!ua.contains(eua)) {
                    ua = ua + " " + eua;
                }
            }
        }

        applyUserAgent(webView, ua);
    }
}
