/*
 * Base class of every request: it holds the method, the original and redirected URL, the retry
 * policy, the cancel flag, cache settings and queue bookkeeping. Subclasses supply parsing and
 * delivery and may supply headers, a body and progress. The queue calls setRequestQueue to assign
 * a sequence number, compareTo orders requests by priority and then by that sequence, and finish
 * hands the request back to the queue. Timeouts are read from the retry policy on each call, so
 * they grow as retries happen.
 */
package com.evdavex.stable.net;

import com.evdavex.stable.network.HttpResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

/**
 * One HTTP request run by a RequestQueue: its method, URL, headers, body and timeouts, and the
 * hooks through which the stack and the queue hand it its answer.
 */
public abstract class NetRequest<T> implements Comparable<NetRequest<?>> {
    /**
     * Declaration order matters: compareTo uses the ordinal, so IMMEDIATE ranks highest.
     */
    public enum Priority {
        LOW, NORMAL, HIGH, IMMEDIATE
    }

    public interface Method {
        int GET = 0;
        int POST = 1;
        int PUT = 2;
        int DELETE = 3;
        int HEAD = 4;
        int OPTIONS = 5;
        int TRACE = 6;
        int PATCH = 7;
    }

    private final int method;
    private final String originUrl;
    private String redirectUrl;
    private NetResponse.ErrorListener errorListener;
    private BaseRetryPolicy retryPolicy;
    /**
     * Volatile so a cancel set on any thread is seen by the worker thread.
     */
    private volatile boolean canceled;
    private Object tag;
    private boolean shouldCache = true;
    private ResponseCache.Entry cacheEntry;
    /**
     * Volatile for the same reason as canceled: it is set and read from different threads.
     */
    private volatile boolean connectioned;
    private boolean deliverInThread;
    private boolean responseSafeMode;
    private String charset = "UTF-8";
    private RequestQueue requestQueue;
    /**
     * Order of arrival given by the queue; it breaks ties between requests of equal priority.
     */
    private int sequence;

    public NetRequest(int method, String url, NetResponse.ErrorListener errorListener) {
        this.method = method;
        this.originUrl = url;
        this.errorListener = errorListener;
        // Every request starts with the default policy of 2500 ms and no retries until
        // setRetryPolicy replaces it.
        this.retryPolicy = new BaseRetryPolicy();
    }

    public int getMethod() {
        return this.method;
    }

    public String getUrl() {
        // A redirect changes the URL that gets sent, while the cache key keeps using the original
        // URL.
        return this.redirectUrl != null ? this.redirectUrl : this.originUrl;
    }

    public String getOriginUrl() {
        return this.originUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public String getCacheKey() {
        // GET uses the bare URL and other methods prefix their number; a POST (1) to u gives
        // "1-u", so GET and POST to one URL are cached apart.
        return this.method == Method.GET ? this.originUrl : this.method + "-" + this.originUrl;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return this.tag;
    }

    public void setErrorListener(NetResponse.ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setRetryPolicy(BaseRetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    public BaseRetryPolicy getRetryPolicy() {
        return this.retryPolicy;
    }

    public final int getTimeoutMs() {
        // Reads the policy's current value, so after a retry it returns the grown timeout.
        return this.retryPolicy.getTimeout();
    }

    public final int getReadTimeoutMs() {
        return this.retryPolicy.getReadTimeout();
    }

    public void cancel() {
        this.canceled = true;
    }

    public boolean isCanceled() {
        return this.canceled;
    }

    public void setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
    }

    public final boolean shouldCache() {
        return this.shouldCache;
    }

    public void setCacheEntry(ResponseCache.Entry entry) {
        this.cacheEntry = entry;
    }

    public ResponseCache.Entry getCacheEntry() {
        return this.cacheEntry;
    }

    public boolean isConnectioned() {
        return this.connectioned;
    }

    public void setConnectioned() {
        this.connectioned = true;
    }

    /**
     * True: results are delivered on the worker thread; false: on the main thread.
     */
    public void setDeliverInThread(boolean deliverInThread) {
        this.deliverInThread = deliverInThread;
    }

    public boolean isDeliverInThread() {
        return this.deliverInThread;
    }

    public void setResponseSafeMode(boolean safeMode) {
        this.responseSafeMode = safeMode;
    }

    public boolean inResponseSafeMode() {
        return this.responseSafeMode;
    }

    public void setCharset(String charset) {
        // A null or empty charset is ignored and the previous one kept.
        if (charset != null && charset.length() > 0) {
            this.charset = charset;
        }
    }

    public String getCharset() {
        return this.charset;
    }

    public Priority getPriority() {
        return Priority.NORMAL;
    }

    /**
     * Package-private so only the queue sets its bookkeeping.
     */
    void setRequestQueue(RequestQueue queue, int sequence) {
        this.requestQueue = queue;
        this.sequence = sequence;
    }

    void finish() {
        // A request never added to a queue has none, and finish does nothing.
        if (this.requestQueue != null) {
            this.requestQueue.finish(this);
        }
    }

    public boolean containsHeader(String name) {
        return false;
    }

    public Map<String, String> getHeaders() throws NetError {
        return Collections.emptyMap();
    }

    public SSLSocketFactory getSslSocketFactory() {
        return null;
    }

    /**
     * The form fields of the body; none here.
     */
    public Map<String, Object> getPostData() {
        return null;
    }

    public String getBodyContentType() {
        // The charset follows setCharset; by default this gives
        // "application/x-www-form-urlencoded; charset=UTF-8".
        return "application/x-www-form-urlencoded; charset=" + this.getCharset();
    }

    /**
     * The body to send; none here, subclasses that send one give it.
     */
    public byte[] getBody() throws NetError {
        return null;
    }

    /**
     * Length of the body, or -1 when unknown (the body is then sent in chunks).
     */
    public long getContentLength() {
        return -1;
    }

    public boolean isEmpty() throws NetError {
        // True exactly when getBody gives null.
        return this.getBody() == null;
    }

    /**
     * False when the body can't be sent as it stands (a file to send is missing).
     */
    public boolean checkBodySafe() throws NetError {
        return true;
    }

    public void writeTo(OutputStream out) throws IOException, NetError {
        // Writes the bytes from getBody and nothing when it is null.
        byte[] body = this.getBody();
        if (body != null) {
            out.write(body);
        }
    }

    /**
     * Lets a request read the answer's stream itself (event streams, downloads); true when it
     * did, so the stack keeps no body.
     */
    public boolean handleResponse(HttpResponse response) throws IOException, NetError {
        return false;
    }

    /**
     * Called on the worker thread before the connection is made (headers may still change).
     */
    public void onCreated() {
    }

    /**
     * Called once the answer's status line has arrived.
     */
    public void onOpened() {
    }

    protected void deliverProgress(long total, long current) {
    }

    /**
     * Lets the stack report bytes sent or read (total -1 when unknown).
     */
    public final void notifyProgress(long total, long current) {
        // Final, so a call from the stack always reaches deliverProgress, which subclasses
        // override.
        this.deliverProgress(total, current);
    }

    protected abstract NetResponse<T> parseNetworkResponse(RawResponse response);

    protected NetError parseNetworkError(NetError error) {
        // By default the error is passed on unchanged.
        return error;
    }

    protected abstract void deliverResponse(T response);

    public void deliverError(NetError error) {
        // Without a listener the error is dropped.
        if (this.errorListener != null) {
            this.errorListener.onErrorResponse(error);
        }
    }

    @Override
    public int compareTo(NetRequest<?> other) {
        Priority left = this.getPriority();
        Priority right = other.getPriority();
        // Equal priorities go in sequence order, first in first out; otherwise the higher ordinal
        // comes first, for example HIGH (2) against NORMAL (1) gives 1 - 2 = -1, so HIGH sorts
        // before it.
        return left == right ? this.sequence - other.sequence : right.ordinal() - left.ordinal();
    }

    @Override
    public String toString() {
        // "[X]" marks a canceled request and "[ ]" one still live.
        return (this.canceled ? "[X] " : "[ ] ") + this.getUrl() + " " + this.getPriority() + " " + this.sequence;
    }

}
