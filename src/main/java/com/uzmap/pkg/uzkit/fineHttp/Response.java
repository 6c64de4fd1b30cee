/*
 * Converts a finished HttpResult into the simpler Response handed to a RequestListener. It copies
 * the status and headers and chooses between content and an error text.
 */
package com.uzmap.pkg.uzkit.fineHttp;

import com.uzmap.pkg.uzkit.request.HttpResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The outcome of an executed RequestParam: the body on success; on failure the error text (the
 * answer's body when the param asked for error info and there was one, else the description of
 * the error code), the code and the status.
 */
public class Response {
    public String content;
    public String error;
    public int statusCode;
    /**
     * -1 marks success, which is also the value of a Response that was never filled.
     */
    public int errorCode = -1;
    public JSONObject headers;

    public boolean success() {
        return errorCode == -1;
    }

    public static Response from(HttpResult result, boolean needErrorInfo) {
        Response response = new Response();
        response.statusCode = result.statusCode;
        response.errorCode = result.getErrorType();
        response.headers = new JSONObject();
        if (result.headers != null) {
            for (Map.Entry<String, String> header : result.headers.entrySet()) {
                try {
                    response.headers.put(header.getKey(), header.getValue());
                } catch (JSONException e) {
                }
            }
        }
        if (result.success()) {
            response.content = result.data;
        } else if (needErrorInfo && result.data != null && result.data.length() > 0) {
            response.error = result.data;
        } else {
            // With a message the error reads "description: message"; otherwise it is the
            // description alone.
            response.error = result.getMessage() != null ? result.getDes() + ": " + result.getMessage() : result.getDes();
        }
        return response;
    }
}
