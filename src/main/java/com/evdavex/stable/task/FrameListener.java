/*
 * Callback that receives the index and name of a frame being shown.
 */
package com.evdavex.stable.task;

/**
 * Told when a frame group shows one of its frames.
 */
public interface FrameListener {

    void onFrameLoaded(int index, String name);
}
