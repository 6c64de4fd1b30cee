/*
 * Value object for a response's status, URL, headers and body. Headers sit in a case-sensitive
 * HashMap, so getContentType and getContentDisposition find only the exact keys "Content-Type" and
 * "Content-Disposition". putHeader with an existing name replaces the earlier value. The body is
 * stored as given and is neither read nor released here.
 */
package com.evdavex.stable.network;

import com.evdavex.stable.body.ResponseBody;

import java.util.HashMap;
import java.util.Map;

public class HttpResponse {
    private ResponseBody body;
    private Map<String, String> headers = new HashMap();
    private int statusCode;
    private String url;

    public void putHeader(String name, String value) {
        this.headers.put(name, value);
    }

    public Map<String, String> getHeaders() {
        return this.headers;
    }

    public void setBody(ResponseBody body) {
        this.body = body;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public HttpResponse(int statusCode, String url) {
        this.setStatusCode(statusCode);
        this.setUrl(url);
    }

    public String getContentDisposition() {
        return this.headers != null ? this.headers.get("Content-Disposition") : null;
    }

    public String getContentType() {
        return this.headers != null ? this.headers.get("Content-Type") : null;
    }

    public ResponseBody getBody() {
        return this.body;
    }

    public int getStatusCode() {
        return this.statusCode;
    }
}
