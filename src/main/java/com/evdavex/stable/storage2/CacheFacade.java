/*
 * Static shortcuts that send clear, get and put calls to the shared ObjectCache instance, so
 * callers never hold the cache object themselves.
 */
package com.evdavex.stable.storage2;

import com.evdavex.stable.cache.ObjectCache;

public class CacheFacade {

    public static void clear() {
        ObjectCache.getInstance().clear();
    }

    public static Object get(String key) {
        return ObjectCache.getInstance().get(key);
    }

    public static void put(String key, Object value) {
        ObjectCache.getInstance().put(key, value);
    }

}
