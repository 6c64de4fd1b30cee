/*
 * An access-ordered LinkedHashMap plus a running size total. get moves a hit to the most recent
 * end, put and create add entries, and trimToSize evicts from the least recent end until the total
 * fits. Map access and size updates are synchronized on the cache. create, entryRemoved and the
 * eviction loop run outside the lock, which each eviction step takes once per entry. Subclasses
 * customize behavior through sizeOf, create and entryRemoved.
 */
package com.evdavex.stable.util2;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Cache holding strong references to a bounded total size of values; each access moves a value to
 * the head, and the least recently used ones are evicted when the size passes maxSize. Sizes come
 * from sizeOf (1 per entry unless overridden).
 */
public class LruCache<K, V> {
    private final LinkedHashMap<K, V> map;
    private int size;
    private final int maxSize;

    public LruCache(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        this.maxSize = maxSize;
        // The true argument sets access order, so iteration starts at the least recently used
        // entry, which trimToSize relies on.
        this.map = new LinkedHashMap<K, V>(0, 0.75f, true);
    }

    /**
     * A miss calls create; a created value is stored unless another put came first.
     */
    public final V get(K key) {
        if (key == null) {
            throw new NullPointerException("key == null");
        }
        V value;
        synchronized (this) {
            value = map.get(key);
            if (value != null) {
                return value;
            }
        }
        // create runs unlocked, so another thread may put the same key in the meantime. The
        // put-then-restore below keeps that thread's value and reports the created one as removed.
        V created = create(key);
        if (created == null) {
            return null;
        }
        V previous;
        synchronized (this) {
            previous = map.put(key, created);
            if (previous != null) {
                map.put(key, previous);
            } else {
                size += safeSizeOf(key, created);
            }
        }
        if (previous != null) {
            entryRemoved(false, key, created, previous);
            return previous;
        }
        trimToSize(maxSize);
        return created;
    }

    public final V put(K key, V value) {
        if (key == null || value == null) {
            throw new NullPointerException("key == null || value == null");
        }
        V previous;
        synchronized (this) {
            // Replacing a key adds the new size and subtracts the old one; for example, a total of
            // 3 with an entry of size 1 replaced by one of size 2 gives 4.
            size += safeSizeOf(key, value);
            previous = map.put(key, value);
            if (previous != null) {
                size -= safeSizeOf(key, previous);
            }
        }
        if (previous != null) {
            entryRemoved(false, key, previous, value);
        }
        trimToSize(maxSize);
        return previous;
    }

    public void trimToSize(int maxSize) {
        while (true) {
            K key;
            V value;
            synchronized (this) {
                // The isEmpty check ends the loop even if sizeOf results have drifted and the
                // total stays above maxSize.
                if (size <= maxSize || map.isEmpty()) {
                    break;
                }
                // The first entry in access order is the least recently used.
                Map.Entry<K, V> eldest = map.entrySet().iterator().next();
                key = eldest.getKey();
                value = eldest.getValue();
                map.remove(key);
                size -= safeSizeOf(key, value);
            }
            // Called outside the lock, with evicted true and no new value.
            entryRemoved(true, key, value, null);
        }
    }

    private int safeSizeOf(K key, V value) {
        int result = sizeOf(key, value);
        // A negative size would corrupt the running total, so it throws instead.
        if (result < 0) {
            throw new IllegalStateException("Negative size: " + key + "=" + value);
        }
        return result;
    }

    protected void entryRemoved(boolean evicted, K key, V oldValue, V newValue) {
    }

    protected V create(K key) {
        return null;
    }

    protected int sizeOf(K key, V value) {
        return 1;
    }

    public void evictAll() {
        // -1 is below any possible total, so every entry is evicted.
        trimToSize(-1);
    }

    public final void clear() {
        trimToSize(-1);
    }
}
