package com.evdavex.stable.image;

import android.content.Intent;

/**
 * A callback interface that is notified of activity results.
 */
public interface ActivityResultListener {
    /**
     * Receives the result code and intent data passed to setResult on the host.
     */
    void onResult(int resultCode, Intent data);
}
