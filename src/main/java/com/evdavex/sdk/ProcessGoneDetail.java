/*
 * Keeps one flag, copied from the platform detail at construction, so the detail object is not
 * held afterwards.
 */
package com.evdavex.sdk;

import android.webkit.RenderProcessGoneDetail;

/**
 * Why a web view's render process went away.
 */
public class ProcessGoneDetail {
    private final boolean crashed;

    public ProcessGoneDetail(RenderProcessGoneDetail detail) {
        // A null detail counts as not crashed, so didCrash is then false.
        this.crashed = detail != null && detail.didCrash();
    }

    /** True when the process crashed; false when the system killed it to reclaim memory. */
    public boolean didCrash() {
        return crashed;
    }
}
