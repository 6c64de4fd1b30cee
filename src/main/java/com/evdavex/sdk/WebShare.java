/*
 * Keeps static per-WebView tables keyed by a tag built from the view's identity hash, so a view is
 * found without being referenced. setInterceptor stores an Interceptor under a view's tag.
 * makeRESRequest stamps each request with the same tag, and shouldInterceptRequest sends the
 * request to that interceptor. markResLoaded and isResLoadeds record which script ids each tag has
 * loaded. Interceptor entries leave only through setInterceptor with null.
 */
package com.evdavex.sdk;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

/**
 * Tags that name a WebView in per-view tables (user agents, resource requests) without holding it.
 */
public class WebShare {
    /**
     * Every tag starts with this text followed by the hex identity hash.
     */
    private static final String PREFIX = "webview@";

    /**
     * The same WebView always gives the same tag.
     */
    public static String makeWebviewTag(WebView webView) {
        // Uses the identity hash rather than hashCode, so an overriding WebView can't change its
        // tag. A view whose identity hash is 0x1a2b gets "webview@1a2b".
        return webView == null ? null : PREFIX + Integer.toHexString(System.identityHashCode(webView));
    }

    /**
     * The table key of a tag as it comes back from a request: trimmed, and only its first token.
     */
    public static String revertWebviewTag(String tag) {
        if (tag == null) {
            return null;
        }
        // Trimming runs first, so the first character can't be a space and "space > 0" only rules
        // out a missing space.
        String key = tag.trim();
        // "webview@1a2b  extra" gives "webview@1a2b". An empty or blank tag gives "".
        int space = key.indexOf(' ');
        return space > 0 ? key.substring(0, space) : key;
    }

    /** A resource request of a WebView's page. */
    public static class ResRequest {
        public final String tag;
        public final String url;
        public final boolean isMain;
        public final boolean isRedirect;
        public final String method;
        public final Map<String, String> headers;

        ResRequest(String tag, String url, boolean isMain, boolean isRedirect, String method,
                Map<String, String> headers) {
            this.tag = tag;
            this.url = url;
            this.isMain = isMain;
            this.isRedirect = isRedirect;
            this.method = method;
            this.headers = headers;
        }
    }

    /** Answers the resource requests of the WebViews it is set for. */
    public interface Interceptor {
        WebResourceResponse intercept(ResRequest request);
    }

    /**
     * Hashtable, so each single get, put or remove is synchronized across threads.
     */
    private static final Map<String, Interceptor> interceptors = new Hashtable<String, Interceptor>();
    /**
     * Maps a tag to the script ids recorded for it; the inner sets are created on first use.
     */
    private static final Map<String, Set<String>> loadedScripts = new Hashtable<String, Set<String>>();

    public static ResRequest makeRESRequest(WebView webView, String url, boolean isMain, boolean isRedirect,
            String method, Map<String, String> headers) {
        return new ResRequest(makeWebviewTag(webView), url, isMain, isRedirect, method, headers);
    }

    /** Sets (or, with null, removes) the interceptor of the WebView's requests. */
    public static void setInterceptor(WebView webView, Interceptor interceptor) {
        String tag = makeWebviewTag(webView);
        if (interceptor == null) {
            interceptors.remove(tag);
        } else {
            interceptors.put(tag, interceptor);
        }
    }

    /** The response the WebView's interceptor gives; null lets the WebView load the resource. */
    public static WebResourceResponse shouldInterceptRequest(WebView webView, ResRequest request) {
        // A null request, a null tag or no registered interceptor gives null, and the WebView then
        // loads the resource itself.
        Interceptor interceptor = request != null && request.tag != null ? interceptors.get(request.tag) : null;
        return interceptor != null ? interceptor.intercept(request) : null;
    }

    /** Notes that the page with the tag has loaded the script. */
    public static void markResLoaded(String tag, String scriptId) {
        if (tag == null || scriptId == null) {
            return;
        }
        // The first script for a tag creates its set, and later ones add to it; duplicates
        // collapse in the set.
        Set<String> ids = loadedScripts.get(tag);
        if (ids == null) {
            ids = new HashSet<String>();
            loadedScripts.put(tag, ids);
        }
        ids.add(scriptId);
    }

    /** True when the page with the tag has loaded the script. */
    public static boolean isResLoadeds(String tag, String scriptId) {
        // A null tag or an unknown tag is false. A null scriptId is false too, since markResLoaded
        // never stores one.
        Set<String> ids = tag != null ? loadedScripts.get(tag) : null;
        return ids != null && ids.contains(scriptId);
    }
}
