/*
 * Receives install progress: onProgress must be implemented, while the size and completion notices
 * default to doing nothing.
 */
package com.evdavex.stable.widget;

public abstract class ProgressCallback {
    public abstract void onProgress(double live);

    public void onSize(long size) {

    }

    public void onFinished(boolean isSuccess, String msg) {

    }
}
