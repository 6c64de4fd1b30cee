/*
 * Base for typed network requests. On top of NetRequest, it keeps per-request headers, an optional
 * client certificate, a timeout policy and a success listener. The constructors install a fresh
 * TimeoutPolicy through setRetryPolicy, which both remembers it and registers it with NetRequest,
 * so setTimeout and setReadTimeout adjust the policy the request really uses. Subclasses call
 * performResponse to pass a parsed result to the listener.
 */
package com.evdavex.stable.network;

import com.evdavex.stable.error2.AuthException;
import com.evdavex.stable.error2.CancelException;
import com.evdavex.stable.net.HeaderMap;
import com.evdavex.stable.net.NetError;
import com.evdavex.stable.net.NetRequest;
import com.evdavex.stable.net.NetResponse;
import com.evdavex.stable.util2.StringUtils;
import com.evdavex.stable.ssl.SslFactory;

import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

public abstract class BaseRequest<T> extends NetRequest<T> {
    private String certificatePassword;
    private String certificatePath;
    /**
     * getHeaders returns this map itself, so later addHeader or removeHeader calls change what the
     * network layer reads.
     */
    private HeaderMap headers = HeaderMap.create();
    private TimeoutPolicy timeoutPolicy;
    private NetResponse.Listener<T> responseListener;

    public BaseRequest(int method, String url) {
        this(method, url, null);
    }

    public BaseRequest(int method, String url, NetResponse.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.setRetryPolicy(new TimeoutPolicy());
    }

    /**
     * A null or empty name is silently dropped; the value is stored as given.
     */
    public void addHeader(String name, String value) {
        if (!StringUtils.isEmpty(name)) {
            this.headers.put(name, value);
        }

    }

    /**
     * A null map is ignored; otherwise every entry is copied in.
     */
    public void addHeader(Map<String, String> map) {
        if (map != null) {
            this.headers.putAll(map);
        }

    }

    @Override
    public final boolean containsHeader(String name) {
        return this.headers.containsName(name);
    }

    @Override
    public final Map<String, String> getHeaders() throws AuthException {
        return this.headers;
    }

    @Override
    public final SSLSocketFactory getSslSocketFactory() {
        // The client certificate is used only when both path and password are non-empty; otherwise
        // the factory is chosen from the request URL.
        return !StringUtils.isEmpty(this.certificatePath) && !StringUtils.isEmpty(this.certificatePassword) ? SslFactory.forCertificate(this.certificatePath, this.certificatePassword) : SslFactory.forUrl(this.getUrl());
    }

    /**
     * With no listener set, the result is dropped.
     */
    public final void performResponse(T response) {
        if (this.responseListener != null) {
            this.responseListener.onResponse(response);
        }

    }

    public final void removeHeader(String name) {
        if (!StringUtils.isEmpty(name)) {
            this.headers.remove(name);
        }

    }

    public void setCertificate(String path, String password) {
        this.certificatePath = path;
        this.certificatePassword = password;
    }

    /**
     * Takes seconds, which TimeoutPolicy converts to milliseconds; this relies on the policy
     * installed by the constructor or setRetryPolicy.
     */
    public void setReadTimeout(int seconds) {
        this.timeoutPolicy.setReadTimeout(seconds);
    }

    public void setResponseListener(NetResponse.Listener<T> listener) {
        this.responseListener = listener;
    }

    /**
     * The local reference is what lets setTimeout and setReadTimeout reach the policy after
     * NetRequest stores it.
     */
    public final void setRetryPolicy(TimeoutPolicy policy) {
        this.timeoutPolicy = policy;
        super.setRetryPolicy(policy);
    }

    public void setTimeout(int seconds) {
        this.timeoutPolicy.setTimeout(seconds);
    }

    /**
     * A timeout is reported as a CancelException.
     */
    public static NetError makeTimeoutError() {
        return new CancelException();
    }
}
