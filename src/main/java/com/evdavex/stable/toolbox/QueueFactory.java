/*
 * Builds a RequestQueue from a ResponseCache in a folder under the app's cache directory, the
 * given stack, and the thread count from AppConfig. The user agent is set on the stack itself, so
 * it changes for every queue that shares that stack.
 */
package com.evdavex.stable.toolbox;

import android.content.Context;

import com.evdavex.stable.images.AppConfig;
import com.evdavex.stable.net.RequestQueue;
import com.evdavex.stable.net.ResponseCache;

import java.io.File;

/**
 * Makes a RequestQueue with a disk cache in the app's cache folder.
 */
public class QueueFactory {
    /**
     * @param maxCacheBytes size of the disk cache; 0 or less gives the default
     * @param cacheName     folder of the cache under the app's cache folder
     * @param userAgent     User-Agent of requests that set none; empty for the platform's
     */
    public static RequestQueue newRequestQueue(Context context, UrlConnectionStack stack, int maxCacheBytes, String cacheName, String userAgent) {
        // A null or empty cacheName falls back to the folder "net".
        File dir = new File(context.getCacheDir(), cacheName == null || cacheName.length() == 0 ? "net" : cacheName);
        stack.setUserAgent(userAgent);
        return new RequestQueue(new ResponseCache(dir, maxCacheBytes), stack, AppConfig.getThreadCount());
    }
}
