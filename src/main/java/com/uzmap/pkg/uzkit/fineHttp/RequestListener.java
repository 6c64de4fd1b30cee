/*
 * Single callback that receives a request's final Response, on success or failure.
 */
package com.uzmap.pkg.uzkit.fineHttp;

/**
 * Receives the outcome of a request run by the client's execute.
 */
public interface RequestListener {
    void onResult(Response response);
}
