/*
 * Adapts the library's RequestListener to app-facing hooks: each listener method is final and
 * forwards to an overridable hook that does nothing by default, so a subclass must implement only
 * onFinish. Event chunks and network results are converted through ChunkData.obtain and
 * HttpResult.obtain before they reach the hooks.
 */
package com.uzmap.pkg.uzkit.request;

import com.evdavex.stable.network.EventChunk;
import com.evdavex.stable.network.NetworkResult;
import com.evdavex.stable.network.RequestListener;

public abstract class RequestCallback implements RequestListener {
    public abstract void onFinish(HttpResult result);

    public void onEventSourceCreate() {
    }

    public void onEventSourceOpen() {
    }

    public void onEventSourceClose() {
    }

    public void onEventSourceError(int statusCode, int status, String message) {
    }

    public void onEventSourceData(ChunkData data) {
    }

    public void onProgress(long loading, double progress) {
    }

    @Override
    public final void onProgressChanged(long loading, double progress) {
        onProgress(loading, progress);
    }

    @Override
    public final void onReceiveEventClose() {
        onEventSourceClose();
    }

    @Override
    public final void onReceiveEventCreate() {
        onEventSourceCreate();
    }

    @Override
    public final void onReceiveEventData(EventChunk eventChunk) {
        onEventSourceData(ChunkData.obtain(eventChunk));
    }

    @Override
    public final void onReceiveEventError(int statusCode, int status, String message) {
        onEventSourceError(statusCode, status, message);
    }

    @Override
    public final void onReceiveEventOpen() {
        onEventSourceOpen();
    }

    /**
     * onFinish receives the result converted by HttpResult.obtain, so subclasses never handle
     * NetworkResult directly.
     */
    @Override
    public final void onRequestFinish(NetworkResult result) {
        onFinish(HttpResult.obtain(result));
    }
}
