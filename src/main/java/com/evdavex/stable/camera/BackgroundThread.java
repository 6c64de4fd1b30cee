/*
 * Keeps one process-wide HandlerThread, started lazily. Everything posted through its Handler runs
 * in order on that one thread.
 */
package com.evdavex.stable.camera;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The thread that camera callbacks and capture sessions run on.
 */
public final class BackgroundThread {
    private static BackgroundThread instance;
    private Handler handler;

    public static synchronized BackgroundThread getInstance() {
        if (instance == null) {
            instance = new BackgroundThread();
        }
        return instance;
    }

    public synchronized Handler getHandler() {
        // The first call starts the thread and builds the Handler on its looper; later calls
        // return the same Handler.
        if (handler == null) {
            HandlerThread thread = new HandlerThread("Evdavex-CameraBackground");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }
}
