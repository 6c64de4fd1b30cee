/*
 * Keeps two process-wide caches, a MemoryCache and a DiskCache, each created on first request. The
 * DiskCache also decodes the data it loads. getCache picks one of them by the permanent flag, and
 * clearCaches empties whichever ones exist.
 */
package com.evdavex.stable.webcache;

public class ResourceCache {

    public interface ResponseCache {

        String getText(String url);

        byte[] getBytes(String url);

        byte[] loadBytes(String url);
    }

    /**
     * 3 * MEGA_BYTES is 3,145,728, the byte capacity given to each cache.
     */
    private static final int MEGA_BYTES = 1024 * 1024;

    private static MemoryCache memoryStore;
    private static DiskCache diskStore;

    public static final ResponseCache diskCache() {
        if (diskStore == null) {
            diskStore = new DiskCache(3 * MEGA_BYTES);
        }
        return diskStore;
    }

    public static final ResponseCache getCache(boolean permanent) {
        return permanent ? diskCache() : memoryCache();
    }

    public static final ResponseCache memoryCache() {
        if (memoryStore == null) {
            memoryStore = new MemoryCache(3 * MEGA_BYTES);
        }
        return memoryStore;
    }

    public static final void clearCaches() {
        // The null checks keep clearing from creating a cache that was never used.
        if (diskStore != null) {
            diskStore.evictAll();
        }
        if (memoryStore != null) {
            memoryStore.evictAll();
        }
    }
}
