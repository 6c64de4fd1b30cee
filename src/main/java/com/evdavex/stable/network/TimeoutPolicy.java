/*
 * Retry policy that stores its timeouts in milliseconds and lets redirects through. The setters
 * take seconds and multiply by 1000. getTimeout falls back to 30000 when the timeout is zero or
 * negative, and getReadTimeout follows getTimeout until a read timeout is set. retry returns
 * quietly for 301 and 302 and delegates everything else to BaseRetryPolicy.
 */
package com.evdavex.stable.network;

import com.evdavex.stable.net.BaseRetryPolicy;
import com.evdavex.stable.net.NetError;
import com.evdavex.stable.net.NetLog;
import com.evdavex.stable.net.RawResponse;

public class TimeoutPolicy extends BaseRetryPolicy {
    private int readTimeout = -1;
    private int timeout;

    public TimeoutPolicy(int timeoutMs, int retries, float multiplier) {
        super(timeoutMs, retries, multiplier);
        this.timeout = timeoutMs;
    }

    /**
     * Leaves timeout at 0, so getTimeout returns 30000.
     */
    public TimeoutPolicy() {
    }

    @Override
    public final void retry(NetError error) throws NetError {
        if (error != null) {
            RawResponse response = error.networkResponse;
            if (response != null) {
                int status = response.statusCode;
                // redirects skip the base retry handling
                if (status == 301 || status == 302) {
                    NetLog.debug("onRedirectResponse", error);
                    return;
                }
            }
        }
        super.retry(error);
    }

    @Override
    public int getReadTimeout() {
        // Only a negative value falls back. setTimeout(15) alone gives a read timeout of 15000,
        // while setReadTimeout(0) gives 0.
        return this.readTimeout < 0 ? this.getTimeout() : this.readTimeout;
    }

    @Override
    public int getTimeout() {
        return this.timeout <= 0 ? 30000 : this.timeout;
    }

    public final void setReadTimeout(int seconds) {
        this.readTimeout = seconds * 1000;
    }

    public final void setTimeout(int seconds) {
        this.timeout = seconds * 1000;
    }
}
