/*
 * Holds the current timeout and retry count of one request; each retry call grows the timeout and
 * rethrows once the count passes maxNumRetries.
 */
package com.evdavex.stable.net;

/**
 * Timeout and retry count of a request: each retry multiplies the timeout by (1 + multiplier);
 * retry throws the error once no attempt is left.
 */
public class BaseRetryPolicy {
    public static final int DEFAULT_TIMEOUT_MS = 2500;
    private int currentTimeoutMs;
    private int currentRetryCount;
    private final int maxNumRetries;
    private final float backoffMultiplier;

    public BaseRetryPolicy() {
        // Defaults: 2500 ms, no retries and multiplier 1, so the first retry call already throws.
        this(DEFAULT_TIMEOUT_MS, 0, 1f);
    }

    public BaseRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        this.currentTimeoutMs = initialTimeoutMs;
        this.maxNumRetries = maxNumRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    public int getTimeout() {
        return this.currentTimeoutMs;
    }

    public int getReadTimeout() {
        return this.getTimeout();
    }

    public void retry(NetError error) throws NetError {
        this.currentRetryCount++;
        // Grows before the check and truncates to int; for example 2500 with multiplier 1 becomes
        // 5000.
        this.currentTimeoutMs += (int) (this.currentTimeoutMs * this.backoffMultiplier);
        // With maxNumRetries 2, the first two calls return and the third throws.
        if (this.currentRetryCount > this.maxNumRetries) {
            throw error;
        }
    }
}
