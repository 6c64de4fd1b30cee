/*
 * Process-wide memory cache of ImageResults, bounded by the summed byte counts of its entries. It
 * is built from a named CacheConfig, so its limit is an eighth of the heap limit. When the config
 * is disabled no LruCache exists, so every get misses and every put is dropped.
 */
package com.evdavex.stable.image2;

import android.content.Context;

import com.evdavex.stable.net.ResponseCache;
import com.evdavex.stable.util2.LruCache;

public class LruImageCache implements ImageDispatcher.BitmapCache {
    private ResponseCache bitmapPool;
    private LruCache<String, ImageResult> cache;
    static LruImageCache instance;

    private LruImageCache(Context context, CacheConfig config) {
        this.initCache(context, config);
    }

    private LruImageCache(Context context, String cacheName) {
        this(context, new CacheConfig.NamedCacheConfig(context, cacheName));
    }

    final void setBitmapPool(ResponseCache bitmapPool) {
        this.bitmapPool = bitmapPool;
    }

    public static LruImageCache createWithName(Context context, String cacheName) {
        return new LruImageCache(context, cacheName);
    }

    /**
     * Lazily creates the single instance; the context of the first call decides the cache name.
     */
    public static LruImageCache getInstance(Context context) {
        if (LruImageCache.instance == null) {
            LruImageCache.instance = LruImageCache.createWithName(context, ImageCacheKeys.cacheName(context));
        }
        return LruImageCache.instance;
    }

    /**
     * Looks up by key alone; the request does not affect the result.
     */
    public ImageResult get(String key, ImageRequest request) {
        ImageResult cache = this.getCached(key);
        if (cache != null) {
            return cache;
        }
        return null;
    }

    public final ImageResult getCached(String key) {
        return this.cache != null ? this.cache.get(key) : null;
    }

    private void initCache(Context context, CacheConfig config) {
        if (config.enabled) {
            this.cache = new LruCache<String, ImageResult>(config.maxSize) {
                @Override
                protected int sizeOf(String key, ImageResult value) {
                    return LruImageCache.sizeOf(value);
                }

                @Override
                protected void entryRemoved(boolean evicted, String key, ImageResult oldValue, ImageResult newValue) {
                }
            };
        }

    }

    /**
     * The first result stored under a key is kept; a later put for the same key leaves the
     * existing entry in place.
     */
    public void put(String key, ImageResult result) {
        if (cache != null && this.cache.get(key) == null) {
            cache.put(key, result);
        }
    }

    private static int sizeOf(ImageResult result) {
        return result.getByteCount();
    }

}
