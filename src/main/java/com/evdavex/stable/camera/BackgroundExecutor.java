/*
 * Keeps one process-wide worker for background tasks. execute goes through the singleton to
 * submit, which creates a new single-thread executor when there is none or the last one was shut
 * down. shutdown drops the current executor. Both are synchronized on the instance, so a submit
 * never sees an executor half replaced.
 */
package com.evdavex.stable.camera;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One worker thread for saving camera output; after shutdown the next task starts a new one.
 */
public final class BackgroundExecutor {
    private static BackgroundExecutor instance;
    private ExecutorService executor;

    public static synchronized BackgroundExecutor getInstance() {
        if (instance == null) {
            instance = new BackgroundExecutor();
        }
        return instance;
    }

    public static void execute(Runnable task) {
        getInstance().submit(task);
    }

    private synchronized void submit(Runnable task) {
        // After shutdown the field is null, so the next task starts a fresh single-thread
        // executor.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(task);
    }

    /**
     * Tasks already given still run; no new ones are taken by this worker.
     */
    public synchronized void shutdown() {
        if (executor != null) {
            executor.shutdown();
            // Dropping the reference is what makes the next submit build a new executor.
            executor = null;
        }
    }
}
