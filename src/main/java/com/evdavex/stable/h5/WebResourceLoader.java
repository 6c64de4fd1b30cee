/*
 * Serves in-app content to WebView request interception: the web-vitals script, the app icon and
 * local images named by special app URLs. It also offers byte and text lookups in ResourceCache
 * for the WebView clients. resolve dispatches on the kind of AppUrl and returns null whenever it
 * has nothing to serve, which lets the caller fall back to other handling.
 */
package com.evdavex.stable.h5;

import android.webkit.WebResourceResponse;

import com.evdavex.stable.image2.BitmapCodec;
import com.evdavex.stable.webcache.ByteResourceStream;
import com.evdavex.stable.webcache.ResourceCache;
import com.evdavex.stable.webcache.WebResourceFactory;
import com.evdavex.stable.util2.FileUtil;
import com.evdavex.stable.util2.FileUtils;
import com.evdavex.stable.util2.StringUtils;
import com.evdavex.stable.web2.AppUrl;
import com.evdavex.stable.web2.CodesHelper;
import com.evdavex.stable.web2.UrlHelper;
import com.uzmap.pkg.uzkit.data.UZWidgetInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Hashtable;
import java.util.Map;

public class WebResourceLoader {

    private static String resolveImageType(Map<String, String> headers) {
        String accept = headers != null ? headers.get("Accept") : null;
        if (accept == null) {
            return "image/jpeg";
        }
        String[] parts = accept.split(",");
        for (int i = 0; i < parts.length; i++) {
            String mime = parts[i].trim();
            if (mime.startsWith("image")) {
                return "image/jpeg";
            }
        }
        return "image/jpeg";
    }

    /**
     * Every response served here carries the same fixed X-Powered-By header.
     */
    private static Map<String, String> defaultHeaders(String mimeType) {
        Map<String, String> headers = new Hashtable<String, String>();
        headers.put("X-Powered-By", "ClientAPIService");
        return headers;
    }

    /**
     * internal selects which cache to use. With memory true the in-memory copy is tried first; on
     * a miss, or with memory false, the bytes are loaded through the cache. The result may be
     * null.
     */
    public static final byte[] loadBytes(String filename, boolean internal, boolean memory) {
        final ResourceCache.ResponseCache cache = ResourceCache.getCache(internal);
        byte[] bytes = memory ? cache.getBytes(filename) : null;
        if (bytes == null) {
            bytes = cache.loadBytes(filename);
        }
        return bytes;
    }

    /**
     * Synchronized on the class, so concurrent interceptions resolve one at a time. Requests are
     * checked in order: vitals, then icon, then image.
     */
    public static synchronized WebResourceResponse resolve(AppUrl request, Map<String, String> headers) {
        String filename;
        if (request.isVitalsRequest()) {
            return webVitalsResponse();
        } else if (request.isAppIconRequest()) {
            InputStream is = FileUtils.openAppIcon();
            if (is == null) {
                return null;
            }
            String mime = "image/png";
            return WebResourceFactory.create("image/png", is, defaultHeaders(mime));
        } else if (request.isLoadImageRequest()) {
            filename = request.getUrlParam();
            // An http image URL, or a missing one, takes the else branch and gets a 403 "Local
            // Resource Only" response.
            if (filename != null && !filename.startsWith("http")) {
                String mime;
                boolean thumbnail = request.hasThumbnail();
                // The path is resolved without widget info before its extension is read.
                filename = UrlHelper.resolveUrl(filename, (UZWidgetInfo) null);
                String ext = FileUtil.getExtension(filename);
                mime = FileUtil.getMimeType(ext);
                // resolveImageType is used only when the extension maps to no MIME type.
                if (StringUtils.isEmpty(mime)) {
                    mime = resolveImageType(headers);
                }
                // The thumbnail file replaces the original only when BitmapCodec returns one;
                // otherwise the full image is served.
                if (thumbnail) {
                    String tbfile = BitmapCodec.getThumbnail(filename, mime);
                    if (tbfile != null) {
                        filename = tbfile;
                    }
                }
                InputStream is = null;
                try {
                    is = FileUtils.openStream(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A file that cannot be opened yields null rather than an error response.
                if (is != null) {
                    return WebResourceFactory.create(mime, is, defaultHeaders(mime));
                }
            } else {
                return WebResourceFactory.create(HttpURLConnection.HTTP_FORBIDDEN, "Local Resource Only");
            }
        }
        return null;
    }

    /**
     * Returns null when the script bytes are unavailable.
     */
    final static WebResourceResponse webVitalsResponse() {
        byte[] bytes = CodesHelper.loadResourceBytes();
        if (bytes == null) {
            return null;
        }
        ByteResourceStream o = new ByteResourceStream(bytes, "web-vitals.js");
        return new WebResourceFactory("text/javascript", o);
    }

    /**
     * On a miss, the bytes are loaded into the cache and the text is read again; the result is
     * null if it is still absent.
     */
    public static final String loadString(String filename, boolean internal, boolean memory) {
        final ResourceCache.ResponseCache cache = ResourceCache.getCache(internal);
        String string = memory ? cache.getText(filename) : null;
        if (string == null) {
            cache.loadBytes(filename);
            string = cache.getText(filename);
        }
        return string;
    }
}
