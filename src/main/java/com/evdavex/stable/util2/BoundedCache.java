/*
 * An LruCache keyed by strings, counting one unit per entry and exposed through the Cache
 * interface.
 */
package com.evdavex.stable.util2;

/**
 * Cache that keeps at most maxEntries values, dropping the least recently used.
 */
public class BoundedCache<V> extends LruCache<String, V> implements Cache<V> {
    public BoundedCache(int maxEntries) {
        super(maxEntries);
    }
}
