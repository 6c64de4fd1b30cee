/*
 * Copies a NetworkResult into a plain result for RequestCallback and keeps the error code,
 * description and message private behind getters. An error code of -1 means success.
 */
package com.uzmap.pkg.uzkit.request;

import com.evdavex.stable.network.NetworkResult;

import java.util.Map;

/**
 * The outcome of a request as RequestCallback.onFinish hands it on: status, headers, body text
 * (for a download, the saved file's path) and, on failure, the error code and its description.
 */
public class HttpResult {
    public String data;
    public int statusCode;
    public Map<String, String> headers;
    public String contentType;
    private int errorType;
    private String des;
    private String message;

    public static HttpResult obtain(NetworkResult result) {
        HttpResult http = new HttpResult();
        http.data = result.data;
        http.statusCode = result.status;
        http.headers = result.headers;
        http.errorType = result.getErrorCode();
        http.des = result.getDescription();
        http.message = result.getMessage();
        if (result.headers != null) {
            // Looked up under exactly "Content-Type"; it is null when there are no headers or none
            // under that key.
            http.contentType = result.headers.get("Content-Type");
        }
        return http;
    }

    public boolean success() {
        return errorType == -1;
    }

    /**
     * "success", or the description of the error code.
     */
    public String getDes() {
        return des;
    }

    /**
     * -1 on success, else the error code (0 to 8, see NetworkResult).
     */
    public int getErrorType() {
        return errorType;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // On success only the body is returned; on failure the status and description are added,
        // with the message in parentheses when there is one.
        return success() ? data : "statusCode: " + statusCode + ", data: " + data + ", " + des + (message != null ? " (" + message + ")" : "");
    }
}
