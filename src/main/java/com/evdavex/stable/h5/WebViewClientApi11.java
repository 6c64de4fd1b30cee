/*
 * Adds request interception for API 11 and later on top of the base client. Both interception
 * callbacks funnel into shouldInterceptUrl. It records the resource start, serves app file URLs
 * through WebResourceLoader, offers other requests to WebShare, and, when decodeUrls is on, serves
 * contents: URLs from the resource cache. A null result lets WebView fetch the URL itself.
 */
package com.evdavex.stable.h5;

import android.content.Context;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.evdavex.sdk.WebShare;
import com.evdavex.stable.webcache.ByteResourceStream;
import com.evdavex.stable.webcache.WebResourceFactory;
import com.evdavex.stable.security.ContentUri;
import com.evdavex.stable.security.Crypto;
import com.evdavex.stable.util2.FileUtil;
import com.evdavex.stable.web2.AppUrl;
import com.evdavex.stable.web2.UrlHelper;
import com.uzmap.pkg.uzkit.data.UZWidgetInfo;

import java.util.Map;

class WebViewClientApi11 extends BaseWebViewClient {

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse response = shouldInterceptUrl(view, url, false, false, "GET", null);
        if (response == null) {
            response = super.shouldInterceptRequest(view, url);
        }
        return response;
    }

    /**
     * App file URLs are answered here and never reach WebShare, even when WebResourceLoader
     * returns null.
     */
    protected final WebResourceResponse shouldInterceptUrl(WebView webView, String url, boolean isMain, boolean isRedirect, String method, Map<String, String> headers) {
        if (reportEnabled) {
            listener.startResource(url, method);
        }
        AppUrl request = AppUrl.parse(url);
        if (request.isFileUrl()) {
            return WebResourceLoader.resolve(request, headers);
        }
        WebResourceResponse wrresp = WebShare.shouldInterceptRequest(webView,
                WebShare.makeRESRequest(webView, url, isMain, isRedirect, method, headers));
        if (wrresp != null) {
            return wrresp;
        }
        WebResourceResponse response = null;
        // The decoded path decides the cache: a non-encoded path reads the external cache and an
        // encoded one reads the internal cache. In both builders the original URL must start with
        // "contents:", and the decoded path picks the MIME type.
        if (decodeUrls) {
            Context context = webView.getContext();
            String tag = WebShare.makeWebviewTag(webView);
            String path = Crypto.decodeText(url);
            if (!Crypto.isEncoded(path)) {
                response = buildContentsResponse(context, url, path, tag);
            } else {
                response = buildLocalContentsResponse(context, url, path, tag);
            }
        }
        return response;
    }

    /**
     * The original URL is converted to a file URI and read from the internal cache, memory first.
     * The result is null when nothing is cached.
     */
    private WebResourceResponse buildLocalContentsResponse(Context context, String tag, String url, String webview) {
        WebResourceResponse resp = null;
        if (tag.startsWith("contents:")) {
            String mime = FileUtil.getMimeType(url);
            tag = ContentUri.toFileUri(tag);
            byte[] bytes = WebResourceLoader.loadBytes(tag, true, true);
            if (bytes != null) {
                ByteResourceStream stream = new ByteResourceStream(bytes, tag);
                resp = new WebResourceFactory(mime, stream);
            }
        }
        return resp;
    }

    /**
     * The original URL is resolved without widget info and read from the external cache. Missing
     * or empty bytes return null, so WebView loads the URL normally.
     */
    private WebResourceResponse buildContentsResponse(Context context, String url, String tag, String webview) {
        WebResourceResponse resp = null;
        if (url.startsWith("contents:")) {
            url = UrlHelper.resolveUrl(url, (UZWidgetInfo) null);
            String mime = FileUtil.getMimeType(tag);
            byte[] bytes = WebResourceLoader.loadBytes(url, false, true);
            int size = bytes == null ? 0 : bytes.length;
            if (size <= 0) {
                return null;
            }
            ByteResourceStream stream = new ByteResourceStream(bytes, url);
            resp = new WebResourceFactory(mime, stream);
        }
        return resp;
    }

    WebViewClientApi11(Context context, boolean decodeUrls, String tag) {
        super(context, decodeUrls, tag);
    }
}
