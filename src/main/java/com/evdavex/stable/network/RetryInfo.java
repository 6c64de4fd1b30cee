/*
 * Retry bookkeeping keyed by a tag. The constructor sets both counts to -1, so a new instance
 * reports no maximum and, with an empty tag, counts as unset.
 */
package com.evdavex.stable.network;

import com.evdavex.stable.util2.StringUtils;

public class RetryInfo {
    public int maxRetries;
    public int retryCount;
    public String tag;

    public boolean hasMaxRetries() {
        // A maximum of 0 is treated the same as none.
        return this.maxRetries > 0;
    }

    public boolean isUnset() {
        // Unset means no tag and a retryCount of 0 or below; a non-empty tag alone makes it set.
        return StringUtils.isEmpty(this.tag) && this.retryCount <= 0;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public RetryInfo(String tag) {
        this.tag = tag;
        this.retryCount = -1;
        this.maxRetries = -1;
    }
}
