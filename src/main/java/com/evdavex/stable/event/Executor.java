/*
 * Contract only; isCurrentThread tells whether the caller already runs on that thread.
 */
package com.evdavex.stable.event;

/**
 * The thread the script runtime runs on: post queues a task there.
 */
public interface Executor {

    /**
     * Queues the task; false when it could not be queued.
     */
    boolean post(Runnable task);

    boolean isCurrentThread();
}
