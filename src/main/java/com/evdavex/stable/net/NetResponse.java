/*
 * Holds either a parsed result with the cache entry to store, or a NetError, never both. Each
 * private constructor sets the other side to null. RequestQueue builds one from
 * parseNetworkResponse, stores cacheEntry on success and hands result or error to the request.
 */
package com.evdavex.stable.net;

/**
 * The parsed result of a request, or its error, with the cache entry to store.
 */
public class NetResponse<T> {
    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(NetError error);
    }

    public final T result;
    public final ResponseCache.Entry cacheEntry;
    public final NetError error;

    private NetResponse(T result, ResponseCache.Entry cacheEntry) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = null;
    }

    private NetResponse(NetError error) {
        this.result = null;
        this.cacheEntry = null;
        this.error = error;
    }

    public static <T> NetResponse<T> success(T result, ResponseCache.Entry cacheEntry) {
        return new NetResponse<T>(result, cacheEntry);
    }

    public static <T> NetResponse<T> error(NetError error) {
        return new NetResponse<T>(error);
    }

    public boolean isSuccess() {
        // Only error is checked, so a success whose result is null still counts as success.
        return this.error == null;
    }
}
