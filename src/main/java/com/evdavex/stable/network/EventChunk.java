/*
 * Immutable value for one received event: its id, event name, data and retry value, passed to each
 * listener by EventRequest.performEventChunked.
 */
package com.evdavex.stable.network;

public final class EventChunk {
    public final String data;
    public final String event;
    public final String id;
    public final int retry;

    public EventChunk(String id, String event, String data, int retry) {
        this.id = id;
        this.event = event;
        this.data = data;
        this.retry = retry;
    }
}
