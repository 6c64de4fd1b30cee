/*
 * Playback callback base: subclasses must handle completion and errors, while buffering, info,
 * prepared and start default to no-ops.
 */
package com.evdavex.stable.audio;

public abstract class AudioEventListener {
    public abstract void onCompletion();

    public void onBufferingUpdate(int percent) {
    }

    public abstract void onError(String message);

    public boolean onInfo(int what, int extra) {
        return false;
    }

    public void onPrepared() {
    }

    public void onStart() {
    }
}
