/*
 * A string-keyed get and put contract, implemented by BoundedCache.
 */
package com.evdavex.stable.util2;

/**
 * A cache of values by string key.
 */
public interface Cache<V> {
    V get(String key);

    V put(String key, V value);
}
