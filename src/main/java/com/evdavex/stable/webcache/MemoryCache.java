/*
 * Size-bounded LRU cache of ByteContent entries, keyed by a hex hash of the URL after
 * PathUtils.stripQueryAndFragment. put, getBytes and getText all pass their string through toKey,
 * so callers always give the raw URL. loadBytes reads bytes from a file path and stores them under
 * that path's key. Each entry weighs its byte length, so the constructor's capacity counts bytes.
 */
package com.evdavex.stable.webcache;

import com.evdavex.stable.util2.FileUtils;
import com.evdavex.stable.util2.LruCache;
import com.evdavex.stable.util2.PathUtils;
import com.evdavex.stable.util2.ThreadNames;

class MemoryCache extends LruCache implements ResourceCache.ResponseCache {

    /**
     * Every lookup and every put routes its string through here, so callers never pass an already
     * hashed key.
     */
    protected static String toKey(String url) {
        return ThreadNames.hexHashOf(PathUtils.stripQueryAndFragment(url));
    }
    MemoryCache(int memCacheSize) {
        super(memCacheSize);
    }

    // Entries are never created on a cache miss
    protected final ByteContent createEntry(String key) {
        return null;
    }

    protected final byte[] loadFromStore(String key) {
        return FileUtils.readBytesFromPath(key);
    }

    @Override
    protected Object create(Object key) {
        return createEntry((String) key);
    }

    @Override
    public byte[] loadBytes(String url) {
        // The url is used as a file path when reading and is hashed only when storing; a null read
        // leaves the cache unchanged.
        byte[] result = loadFromStore(url);
        if (result != null) {
            put(url, result);
        }
        return result;
    }

    @Override
    public String getText(String key) {
        ByteContent content = (ByteContent) get(toKey(key));
        return content != null ? content.getText() : null;
    }

    protected final void entryRemoved(boolean evicted,
                                      String key, ByteContent oldValue, ByteContent newValue){

    }
    @Override
    protected void entryRemoved(boolean evicted,
                                Object key, Object oldValue, Object newValue){
        // These typed forwarders let the untyped LruCache callbacks reach the String/ByteContent
        // forms; the removal hook does nothing.
        entryRemoved(evicted, (String) key, (ByteContent) oldValue, (
                ByteContent) newValue);
    }

    public final synchronized void evictAll(){
        clear();
    }

    protected final int sizeOf(String key, ByteContent value) {
        // A null value weighs 0, so it does not count against capacity.
        return value == null ? 0 : value.length();
    }

    @Override
    protected int sizeOf(Object key, Object value) {
        return sizeOf((String) key, (ByteContent) value);
    }

    @Override
    public final synchronized byte[] getBytes(String key) {
        ByteContent content = (ByteContent) get(toKey(key));
        return content != null ? content.getBytes() : null;
    }

    public final synchronized void put(String key, byte[] bytes) {
        // ByteContent keeps the array reference, so later changes to the caller's array show up in
        // the cached entry.
        put(toKey(key), new ByteContent(bytes));
    }
}
