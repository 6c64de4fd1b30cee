/*
 * Collects what one request sends and turns it into a single ResponseBody on demand, choosing
 * multipart, raw or URL-encoded by what was put in. The maps keep insertion order, so encoded
 * fields and multipart parts follow the order of the put calls, and putting a name again replaces
 * its value in place. Request reads getAdditionalHeaders when the params are set and calls
 * getHttpEntity lazily. contentSafe lets a caller check the files before any body is built.
 */
package com.uzmap.pkg.uzkit.request;

import com.evdavex.stable.body.ByteBody;
import com.evdavex.stable.body.MultipartBody;
import com.evdavex.stable.body.ResponseBody;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a request sends: form values, files, or one raw body, and extra headers. Files make a
 * multipart body; else a raw body goes as it is; else the values go URL-encoded.
 */
public class Params {
    private final Map<String, String> values = new LinkedHashMap<>();
    private final Map<String, File> files = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();
    private String body;
    private String bodyType;
    /**
     * Used for the raw body bytes, the multipart body and URL encoding; it defaults to UTF-8 and
     * changes only to a name the JVM supports.
     */
    private String charset = "UTF-8";

    public void putValue(String name, String value) {
        values.put(name, value);
    }

    public void putFile(String name, File file) {
        files.put(name, file);
    }

    public void putHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setBody(String body, String contentType) {
        this.body = body;
        this.bodyType = contentType;
    }

    public void setCharset(String charset) {
        // A null, empty or unsupported name is ignored, so Charset.forName and URLEncoder.encode
        // later get a supported name.
        if (charset != null && charset.length() > 0 && Charset.isSupported(charset)) {
            this.charset = charset;
        }
    }

    public Map<String, String> getAdditionalHeaders() {
        // Null rather than an empty map when no header was put; the live map is returned, so later
        // putHeader calls show through it.
        return headers.isEmpty() ? null : headers;
    }

    /**
     * The body to send; null when there is nothing to send.
     */
    public ResponseBody getHttpEntity() {
        // Files take precedence: once any file is put, the raw body is ignored and the values
        // become multipart fields.
        if (!files.isEmpty()) {
            return new MultipartBody(values, files, charset);
        }
        if (body != null) {
            // Without a content type the raw body is labeled as plain text in the current charset,
            // for example text/plain; charset=UTF-8.
            return new ByteBody(body.getBytes(Charset.forName(charset)), bodyType != null ? bodyType : "text/plain; charset=" + charset);
        }
        // No files, no raw body and no values gives null, which Request treats as an empty
        // request.
        if (values.isEmpty()) {
            return null;
        }
        StringBuilder encoded = new StringBuilder();
        try {
            for (Map.Entry<String, String> value : values.entrySet()) {
                if (encoded.length() > 0) {
                    encoded.append('&');
                }
                // Each pair becomes name=value joined by '&', and a null value is sent as an empty
                // string; for example a=1 and b=null encode as a=1&b=.
                encoded.append(URLEncoder.encode(value.getKey(), charset)).append('=')
                        .append(URLEncoder.encode(value.getValue() != null ? value.getValue() : "", charset));
            }
            return new ByteBody(encoded.toString().getBytes(charset), "application/x-www-form-urlencoded; charset=" + charset);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * False when a file to send is missing or can't be read.
     */
    public boolean contentSafe() {
        for (File file : files.values()) {
            // A path that names a directory or nothing at all also fails, because isFile is false
            // for both; with no files the result is true.
            if (!file.isFile() || !file.canRead()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The values and files by name.
     */
    public Map<String, Object> serialize() {
        // Values are copied first and files second, so a file put under the same name as a value
        // replaces that entry.
        Map<String, Object> all = new LinkedHashMap<String, Object>(values);
        all.putAll(files);
        return all;
    }
}
