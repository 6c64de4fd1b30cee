/*
 * Measures and clears the app's cache data. getCacheSize adds the sizes of the internal and
 * external Android cache directories and, when a type is given, the per-type folders that
 * PathManager reports. ClearTask runs a clear on its own thread: it deletes those same locations
 * either fully or against an age cutoff, then calls onCleared. One static clearing flag is set for
 * the whole of run, and start ignores new requests while it is set.
 */
package com.evdavex.stable.storage2;

import android.content.Context;

import com.evdavex.stable.util2.FileUtils;
import com.evdavex.stable.util2.ThreadNames;
import com.evdavex.stable.web2.AppLifecycle;
import com.evdavex.stable.widget3.BitmapLoader;
import com.uzmap.pkg.uzcore.UZCoreUtil;

import java.io.File;

public class CacheManager {

    /**
     * 缓存是否正在清空中
     */
    private static boolean clearing;

    /*获取所有缓存的文件大小*/
    public static long getCacheSize(String type) {
        long size = 0L;
        Context context = AppLifecycle.requireInstance().getAppContext();
        File dir = context.getCacheDir();
        if (dir != null) {
            size += FileUtils.sizeOf(dir);
        }
        dir = context.getExternalCacheDir();
        if (dir != null) {
            size += FileUtils.sizeOf(dir);
        }
        // A null type skips the PathManager folders, so the total then covers only the two Android
        // cache directories.
        if (type != null) {
            size += PathManager.getInstance().getCacheSize(type);
        }
        return size;
    }

    /*获取缓存是否正在清除中*/
    public static boolean isClearing() {
        return clearing;
    }

    private static void setClearing(boolean clearing) {
        CacheManager.clearing = clearing;
    }

    /**
     * Subclasses supply onCleared, which runs on the worker thread after all deletes. A null key
     * skips the PathManager folders.
     */
    public static abstract class ClearTask implements Runnable {

        /**
         * -1 means there is no cutoff, so run deletes everything.
         */
        private long expireTime = -1L;

        private String key;
        private String label;

        public ClearTask(String key) {
            this.key = key;
        }

        /**
         * delay is in days, and a positive value becomes a cutoff timestamp. For example, delay 2
         * gives now minus 172,800,000 ms. A zero or negative delay leaves expireTime unchanged.
         */
        public void configure(String label, float delay) {
            this.label = label;
            if (delay > 0) {
                this.expireTime = System.currentTimeMillis() - (long) (delay * 24 * 60 * 60 * 1000);
            }
        }

        public abstract void onCleared();

        /**
         * Returns without starting a thread when a clear is already running, so overlapping
         * requests are dropped rather than queued.
         */
        public final void start() {
            if (CacheManager.isClearing()) {
                return;
            }
            new Thread(this, "Evdavex-AppCacheClear-" + ThreadNames.nextId()).start();
        }

        @Override
        public void run() {
            CacheManager.setClearing(true);
            try {
                final Context context = AppLifecycle.requireInstance().getAppContext();
                File dir = context.getCacheDir();
                if (dir != null) {
                    if (expireTime > 0) {
                        UZCoreUtil.delete(dir, expireTime);
                    } else {
                        UZCoreUtil.delete(dir);
                    }
                }
                dir = context.getExternalCacheDir();
                if (dir != null) {
                    if (expireTime > 0) {
                        UZCoreUtil.delete(dir, expireTime);
                    } else {
                        UZCoreUtil.delete(dir);
                    }
                }
                // The bitmap cache gets the same cutoff, or -1, so it is trimmed by the same rule
                // as the directories.
                BitmapLoader.evict(expireTime);
                if (key != null) {
                    PathManager.getInstance().deleteCacheFor(key, expireTime);
                }
                onCleared();
            } finally {
                // Reset even when an exception is thrown above, so later starts are not blocked.
                CacheManager.setClearing(false);
            }
        }

    }
}
