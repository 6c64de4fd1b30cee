/*
 * Callbacks that EventRequest sends to every registered listener: progress, event-stream lifecycle
 * and data, and the final NetworkResult.
 */
package com.evdavex.stable.network;

public interface RequestListener {
    void onProgressChanged(long total, double percent);

    void onReceiveEventClose();

    void onReceiveEventCreate();

    void onReceiveEventData(EventChunk chunk);

    void onReceiveEventError(int errorCode, int statusCode, String message);

    void onReceiveEventOpen();

    void onRequestFinish(NetworkResult result);
}
