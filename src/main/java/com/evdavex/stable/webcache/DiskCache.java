/*
 * loadBytes reads the file at the given key, decodes the data through Crypto when
 * Crypto.hasNegativeHeader reports it, and caches the result; empty or absent data gives null.
 */
package com.evdavex.stable.webcache;

import com.evdavex.stable.security.Crypto;

class DiskCache extends MemoryCache {

    DiskCache(int memCacheSize) {
        super(memCacheSize);
    }

    @Override
    public final byte[] loadBytes(String key) {
        byte[] data = loadFromStore(key);
        if (data == null || data.length <= 0) {
            return null;
        }
        if (Crypto.hasNegativeHeader(data)) {
            data = Crypto.decode(data);
        }
        put(key, data);
        return data;
    }
}
