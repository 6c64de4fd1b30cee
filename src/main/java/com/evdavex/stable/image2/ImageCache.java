/*
 * Keeps one process-wide LRU cache, made on first use, that maps keys to entries holding a
 * drawable and its bitmap. Entry size is the bitmap's byte count, so eviction follows memory use,
 * not entry count.
 */
package com.evdavex.stable.image2;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.evdavex.stable.util2.LruCache;

/**
 * Process-wide memory cache of drawn drawables and bitmaps by key, weighted by bitmap bytes.
 */
public class ImageCache {
    private static ImageCache instance;
    private final LruCache<String, Entry> cache;

    public static class Entry {
        public Drawable drawable;
        public Bitmap bitmap;

        int byteCount() {
            // An entry with no bitmap counts as 1, so drawable-only entries take almost none of
            // the budget.
            return bitmap != null ? bitmap.getByteCount() : 1;
        }
    }

    private ImageCache(int maxBytes) {
        cache = new LruCache<String, Entry>(maxBytes) {
            @Override
            protected int sizeOf(String key, Entry value) {
                return value.byteCount();
            }
        };
    }

    /**
     * One sixteenth of the heap limit is the budget.
     */
    public static synchronized ImageCache getInstance() {
        if (instance == null) {
            // The budget is in bytes and cast to int; a 256 MB heap limit gives 16 MB. Being
            // synchronized, the first call makes exactly one instance.
            instance = new ImageCache((int) (Runtime.getRuntime().maxMemory() / 16));
        }
        return instance;
    }

    public Entry get(String key) {
        return key == null ? null : cache.get(key);
    }

    public void put(String key, Entry entry) {
        // Null keys and null entries are dropped silently rather than raising an error.
        if (key != null && entry != null) {
            cache.put(key, entry);
        }
    }
}
