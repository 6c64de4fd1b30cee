/*
 * Holds memory-cache settings; a named config replaces the 2 MiB field default with an eighth of
 * the heap limit, e.g. 32 MiB when maxMemory is 256 MiB.
 */
package com.evdavex.stable.image2;

import android.content.Context;

abstract class CacheConfig {
    static final int defaultMaxSize;
    public String cacheName;
    public int maxSize = 2097152;
    public boolean enabled = true;
    public int mode = 0;

    static class NamedCacheConfig extends CacheConfig {

        public NamedCacheConfig(Context context, String name) {
            this.cacheName = name;
            this.maxSize = defaultMaxSize;
        }
    }

    static {
        defaultMaxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
    }
}
