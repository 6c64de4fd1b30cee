/*
 * Request that delivers raw responses to a set of RequestListener callbacks, as well as to the
 * single listener and ResponseNotifier reached through its parents. Successful bodies go through
 * deliverResponse, which in safe mode reroutes blocked script content to onErrorResponse. Errors
 * either replay a cached entry as a 304 response or become a NetworkResult carrying an error code
 * and message. Each outcome reaches the callbacks through performFinish and then
 * performNetworkResponse. Progress is reported as a two-decimal percentage only after
 * setNeedReport(true) and when a callback exists. Subclasses raise event-stream notifications
 * through the performEvent methods.
 */
package com.evdavex.stable.network;

import com.evdavex.stable.error2.ReloginException;
import com.evdavex.stable.net.NetError;
import com.evdavex.stable.net.NetLog;
import com.evdavex.stable.net.NetResponse;
import com.evdavex.stable.net.RawResponse;
import com.evdavex.stable.net.ResponseCache;
import com.evdavex.stable.net.ResponseNotifier;
import com.evdavex.stable.toolbox.HeaderParser;
import com.evdavex.stable.script.ScriptDetector;
import com.evdavex.stable.util2.ObserverList;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class EventRequest extends BaseRequest<RawResponse> implements NetResponse.ErrorListener {
    public static final int MIN_PROGRESS_TIME = 300;
    protected ObserverList<RequestListener> callbacks;
    private boolean escapeEnabled;
    private boolean errorInfoEnabled;
    private int minGapTime;
    private boolean reportEnabled;

    /**
     * Registers itself as error listener so every failure comes through onErrorResponse, and
     * enables delivery in thread.
     */
    public EventRequest(int method, String url) {
        super(method, url);
        this.callbacks = new ObserverList();
        this.minGapTime = MIN_PROGRESS_TIME;
        this.setErrorListener(this);
        this.initDefault();
    }

    private void initDefault() {
        this.setDeliverInThread(true);
    }

    /**
     * Duplicates are ignored, so each listener gets each notification once.
     */
    public void addCallback(RequestListener listener) {
        if (!this.callbacks.contains(listener)) {
            this.callbacks.add(listener);
        }

    }

    public void addCallback(Collection<RequestListener> listeners) {
        if (listeners != null) {
            Iterator iterator = listeners.iterator();

            while (iterator.hasNext()) {
                RequestListener listener = (RequestListener) iterator.next();
                if (!this.callbacks.contains(listener)) {
                    this.callbacks.add(listener);
                }
            }
        }

    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    protected void deliverProgress(long total, long current) {
        // The first progress report also marks the connection as established.
        if (!this.isConnectioned()) {
            this.setConnectioned();
        }

        if (this.needReport() && this.hasCallback()) {
            double percent = 0.0;
            // With total 0 or below, percent 0.0 is reported. For example, 99995 of 100000 gives
            // 99.995 and is skipped below, while 100000 of 100000 reports 100.0.
            if (total > 0L) {
                float rawPercent;
                // values just below 100 are not reported
                if ((rawPercent = (float) current / total * 100.0F) > 99.99F && rawPercent < 100.0F) {
                    return;
                }

                // setScale(2, 4) rounds half up to two decimals (4 is BigDecimal.ROUND_HALF_UP),
                // so 1234 of 5000 reports 24.68 and 1 of 3 reports 33.33.
                percent = (new BigDecimal((double) rawPercent)).setScale(2, 4).doubleValue();
            }

            this.performProgress(total, percent);
        }

    }

    @Override
    protected void deliverResponse(RawResponse response) {
        NetLog.debug("deliverResponse", response);
        String body = response.getBody(this.getCharset());
        // An unsafe body is treated as an error, so listeners get an error result and never a
        // success result for it.
        if (this.inResponseSafeMode() && ScriptDetector.containsBlockedToken(body)) {
            this.onErrorResponse(new ReloginException("Received unsafe content!"));
        } else {
            NetworkResult result;
            // Built only when listeners exist; its errorCode stays -1, so isSuccess is true.
            if (this.hasCallback()) {
                (result = new NetworkResult(response.statusCode)).headers = response.headers;
                result.data = body;
                this.performFinish(result);
            }

            this.performNetworkResponse(response);
        }
    }

    /**
     * Returns the live list, so changes made through it affect later dispatch.
     */
    public final List<RequestListener> getCallback() {
        return this.callbacks;
    }

    public int getMinGapTime() {
        return this.minGapTime;
    }

    public final boolean hasCallback() {
        return !this.callbacks.isEmpty();
    }

    public boolean needErrorInfo() {
        return this.errorInfoEnabled;
    }

    public boolean needEscape() {
        return this.escapeEnabled;
    }

    public boolean needReport() {
        return this.reportEnabled;
    }

    @Override
    public void onErrorResponse(NetError error) {
        NetLog.debug("onErrorResponse", error);
        ResponseCache.Entry cacheEntry;
        Map<String, String> headers;
        // When caching is allowed and an entry exists, the error is hidden: the cached body is
        // replayed as status 304 through deliverResponse, which also applies the safe-mode check.
        if (this.shouldCache() && (cacheEntry = this.getCacheEntry()) != null) {
            NetLog.info("Request Error, Return will from Cache <<<< ");
            this.deliverResponse(new RawResponse(304, cacheEntry.data, cacheEntry.responseHeaders, true, error.getNetworkTimeMs()));
        } else {
            if (this.hasCallback()) {
                int errorCode = error.getErrorCode();
                String message = error.getErrorMessage();
                int status = 0;
                String body = null;
                RawResponse response;
                // Without a network response, status is 0, body is null and headers become an
                // empty Hashtable, so listeners never see null headers.
                if ((response = error.networkResponse) != null) {
                    status = response.statusCode;
                    body = response.getBody(this.getCharset());
                    headers = error.networkResponse.headers;
                } else {
                    headers = null;
                }

                NetworkResult result = new NetworkResult(status);
                result.data = body;
                result.headers = headers != null ? headers : new Hashtable<>();
                result.setErrorCode(errorCode);
                result.setMessage(message);
                this.performFinish(result);
            }

            // Runs even with no callbacks, so the parent listener and ResponseNotifier still get
            // the error as a response.
            this.performNetworkResponse(error.toResponse());
        }
    }

    @Override
    protected NetResponse<RawResponse> parseNetworkResponse(RawResponse response) {
        NetLog.debug(" >>>>>> parseNetworkResponse", null);
        // Cache metadata is derived from the response headers and attached to the success.
        return NetResponse.success(response, HeaderParser.parseCacheEntry(response));
    }

    protected final void performEventChunked(EventChunk chunk) {
        Iterator iterator = this.callbacks.iterator();

        while (iterator.hasNext()) {
            ((RequestListener) iterator.next()).onReceiveEventData(chunk);
        }

    }

    protected final void performEventClose() {
        Iterator iterator = this.callbacks.iterator();

        while (iterator.hasNext()) {
            ((RequestListener) iterator.next()).onReceiveEventClose();
        }

    }

    protected final void performEventCreate() {
        Iterator iterator = this.callbacks.iterator();

        while (iterator.hasNext()) {
            ((RequestListener) iterator.next()).onReceiveEventCreate();
        }

    }

    protected final void performEventError(int errorCode, int statusCode, String message) {
        Iterator iterator = this.callbacks.iterator();

        while (iterator.hasNext()) {
            ((RequestListener) iterator.next()).onReceiveEventError(errorCode, statusCode, message);
        }

    }

    protected final void performEventOpen() {
        Iterator iterator = this.callbacks.iterator();

        while (iterator.hasNext()) {
            ((RequestListener) iterator.next()).onReceiveEventOpen();
        }

    }

    protected final void performFinish(NetworkResult result) {
        Iterator iterator = this.callbacks.iterator();

        while (iterator.hasNext()) {
            ((RequestListener) iterator.next()).onRequestFinish(result);
        }

    }

    /**
     * The single listener is notified first, then ResponseNotifier.
     */
    protected final void performNetworkResponse(RawResponse response) {
        this.performResponse(response);
        ResponseNotifier.deliver(this, response);
    }

    protected final void performProgress(long total, double percent) {
        Iterator iterator = this.callbacks.iterator();

        while (iterator.hasNext()) {
            ((RequestListener) iterator.next()).onProgressChanged(total, percent);
        }

    }

    /**
     * Adds instead of replacing; listeners added earlier stay registered.
     */
    public void setCallback(RequestListener listener) {
        this.addCallback(listener);
    }

    public void setMinGapTime(int gapTime) {
        // Values below 1 fall back to MIN_PROGRESS_TIME, so setMinGapTime(0) stores 300.
        if (gapTime < 1) {
            gapTime = MIN_PROGRESS_TIME;
        }

        this.minGapTime = gapTime;
    }

    public void setNeedErrorInfo(boolean enabled) {
        this.errorInfoEnabled = enabled;
    }

    public void setNeedEscape(boolean enabled) {
        this.escapeEnabled = enabled;
    }

    public void setNeedReport(boolean enabled) {
        this.reportEnabled = enabled;
    }
}
