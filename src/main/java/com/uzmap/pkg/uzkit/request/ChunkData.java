/*
 * Copies one server-sent event's fields out of the network layer's EventChunk into a plain object
 * for callbacks, and toString gives a one-line text form of it.
 */
package com.uzmap.pkg.uzkit.request;

import com.evdavex.stable.network.EventChunk;

/**
 * One server-sent event as RequestCallback.onEventSourceData hands it on.
 */
public class ChunkData {
    public String id;
    public String event;
    public String data;
    public int retry;

    public static ChunkData obtain(EventChunk chunk) {
        ChunkData data = new ChunkData();
        data.id = chunk.id;
        data.event = chunk.event;
        data.data = chunk.data;
        data.retry = chunk.retry;
        return data;
    }

    @Override
    public String toString() {
        return "id: " + id + ", event: " + event + ", data: " + data + ", retry: " + retry;
    }
}
