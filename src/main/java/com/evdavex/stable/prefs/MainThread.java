/*
 * Sends Runnables to the Android main looper through one shared Handler that is created lazily
 * under a static lock. Every public method goes through getHandler, so the first call from any
 * thread creates the Handler. reset removes queued messages whose what is 0 and drops the Handler,
 * so the next call builds a fresh one. runOnMainThread runs the task inline when the caller is
 * already on the main looper; the other methods always queue.
 */
package com.evdavex.stable.prefs;

import android.os.Handler;
import android.os.Looper;

/**
 * 子线程————主线程
 */
public class MainThread {
    /**
     * Guarded by lock and created on first use; reset sets it back to null.
     */
    private static Handler handler = null;

    private final static Object lock = new Object();
    private static boolean overridden;

    public static void reset() {
        synchronized (lock) {
            if (handler != null)
                handler.removeMessages(0);
            handler = null;
        }
    }

    private static Handler getHandler() {
        // Both the check and the creation happen under the lock, so concurrent first callers share
        // one Handler.
        synchronized (lock) { // 必须串行或同步
            if (handler != null) { // 如果Handler已存在
                // 返回存在的Handler
                return handler;
            }
            if (overridden) {
                // 抛出异常， 没有替换UI线程。
                throw new RuntimeException("Did not yet override the UI thread");
            }
            handler = new Handler(Looper.getMainLooper());
            return handler;
        }
    }

    public static void runOnMainThread(Runnable runnable) {
        // Already on the main thread: runs synchronously, before this method returns.
        if (isMainThread()) {
            runnable.run();
        } else {
            getHandler().post(runnable);
        }
    }

    /**
     * 主线程会执行Runable
     * @param runnable 可执行数据
     * @return 主线程布尔
     */
    public static boolean post(Runnable runnable) {
        // Handler.post returns false when the message cannot be queued, usually because the looper
        // is exiting.
        return getHandler().post(runnable);
    }

    /**
     * 移除Runnable
     *
     * @param runNable 待移除的Runnable
     */
    public static void removeCallback(Runnable runNable) {
        getHandler().removeCallbacks(runNable);
    }

    public static boolean isMainThread() {
        // Looper.myLooper() is null on a thread without a looper, so such threads compare unequal
        // and get false.
        return getHandler().getLooper() == Looper.myLooper();
    }

    /**
     * 延迟时间执行Runable
     *
     * @param runable 可执行数据模块
     * @param delay 延迟时间
     * @return 主线程布尔
     */
    public static boolean postDelayed(Runnable runable, long delay) {
        return getHandler().postDelayed(runable, delay);
    }
}
