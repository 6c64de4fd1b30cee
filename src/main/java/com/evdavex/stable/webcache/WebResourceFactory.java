/*
 * Builds WebResourceResponse objects with UTF-8 encoding. On Lollipop and later it uses the
 * constructor that takes a status, reason, headers and body. Earlier versions fall back to the
 * MIME/encoding/stream constructor, which carries no status or headers, so the status overload
 * gives a response with no type and no body there.
 */
package com.evdavex.stable.webcache;

import android.os.Build;
import android.webkit.WebResourceResponse;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;

public class WebResourceFactory extends WebResourceResponse {
    private static final String ENCODING = "UTF-8";

    private static class ModernResponse extends WebResourceResponse {

        public ModernResponse(int status, String message) {
            // Error form: no MIME type, headers or body, only the status code and reason phrase.
            super(null, ENCODING, status, message, null, null);
        }

        public ModernResponse(String mimeType, InputStream payload,
                              Map<String, String> headers) {
            // The content form always reports 200 OK.
            super(mimeType, ENCODING, HttpURLConnection.HTTP_OK, "OK", headers, payload);
        }
    }

    public static WebResourceResponse create(int status, String message) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new ModernResponse(status, message);
        }
        // Before Lollipop the status and message are dropped.
        return new WebResourceFactory(null, null);
    }

    /**
     * Provides a WebResourceResponse that contains the content offered.
     */
    public static WebResourceResponse create(String contentType, InputStream data, Map<String,
            String> responseHeaders) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new ModernResponse(contentType, data, responseHeaders);
        }
        return new WebResourceFactory(contentType, data);
    }

    public WebResourceFactory(String contentType, InputStream data) {
        super(contentType, ENCODING, data);
    }
}
