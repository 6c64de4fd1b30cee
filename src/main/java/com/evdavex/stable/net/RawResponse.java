/*
 * Holds one HTTP answer as the stack read it, or as rebuilt from a cache entry with notModified
 * set and status 200 or 304, and turns its bytes into text on request.
 */
package com.evdavex.stable.net;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Map;

/**
 * Status, body bytes and headers of one HTTP answer as the stack read it.
 */
public class RawResponse {
    public final int statusCode;
    public final byte[] data;
    public final Map<String, String> headers;
    public final boolean notModified;
    public final long networkTimeMs;

    public RawResponse(int statusCode, byte[] data, Map<String, String> headers, boolean notModified, long networkTimeMs) {
        this.statusCode = statusCode;
        this.data = data;
        // A null map becomes an empty one so callers such as RequestQueue.fetch can call
        // headers.get without a null check.
        this.headers = headers != null ? headers : Collections.<String, String>emptyMap();
        this.notModified = notModified;
        this.networkTimeMs = networkTimeMs;
    }

    /**
     * The body as text in the given charset (UTF-8 when empty); null when there is no body.
     */
    public String getBody(String charset) {
        if (this.data == null) {
            return null;
        }
        try {
            // A null or empty charset means UTF-8; a charset the platform doesn't know falls back
            // to the platform default instead of failing.
            return new String(this.data, charset == null || charset.length() == 0 ? "UTF-8" : charset);
        } catch (UnsupportedEncodingException e) {
            return new String(this.data);
        }
    }

    @Override
    public String toString() {
        return "RawResponse{status=" + this.statusCode + ", length=" + (this.data != null ? this.data.length : 0) + "}";
    }

}
