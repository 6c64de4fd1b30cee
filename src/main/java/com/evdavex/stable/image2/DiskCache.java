package com.evdavex.stable.image2;

import com.evdavex.stable.util2.FileUtils;
import com.evdavex.stable.util2.LruCache;
import com.evdavex.stable.util2.StringUtils;
import com.evdavex.stable.util2.ThreadNames;

import java.io.File;

class DiskCache implements ImageLoader.EntryStore {
    private static DiskCache instance;
    private DiskCacheIndex index;
    private String rootPath;
    private String dirPath;

    /**
     * Keeps one cache per root; switching roots clears the old index before the new instance
     * replaces it.
     */
    static final synchronized DiskCache getInstance(String str) {
        DiskCache diskCache = instance;
        if (diskCache != null) {
            if (diskCache.isSameRoot(str)) {
                return instance;
            }
            instance.trim(100L);
        }
        instance = new DiskCache(str);
        return instance;
    }

    /**
     * Thumbnails are kept in a "thumb" subfolder beside the cached file under the same name.
     */
    static File getThumbFile(File file) {
        String name = file.getName();
        return new File(file.getParent() + "/thumb/" + name);
    }

    private DiskCache(String str) {
        this.rootPath = str;
        this.dirPath = new File(str, "disk").getAbsolutePath() + File.separator;
        this.index = new DiskCacheIndex(str);
        DiskCache diskCache = instance;
        if (diskCache != null) {
            diskCache.trim(100L);
            instance = null;
        }
        instance = this;
    }

    private boolean isSameRoot(String str) {
        return this.rootPath.equals(str);
    }

    @Override
    public void trim(long j) {
        this.index.trimIndex(j);
    }

    @Override
    public String getFilePath(String str) {
        // Files are named by the hashed key, the same key that getEntry looks up in the index.
        return this.dirPath + FileUtils.hashKey(str);
    }

    @Override
    public CacheEntry get(String str) {
        return this.index.getEntry(str);
    }

    @Override
    public void put(String str, CacheEntry cacheEntry) {
        this.index.putEntry(str, cacheEntry);
    }

    private class DiskCacheIndex extends LruCache<String, CacheEntry> {
        private boolean initializing;

        private DiskCacheIndex(String str) {
            // With a limit of Integer.MAX_VALUE and unit entry sizes, LRU eviction practically
            // never happens.
            super(Integer.MAX_VALUE);
            startInit(str);
        }

        private boolean isInitializing() {
            return this.initializing;
        }

        private void scanDirectory() {
            File file = new File(DiskCache.this.dirPath);
            // A missing directory is created and left empty, so there is nothing to scan.
            if (!file.exists()) {
                file.mkdirs();
                return;
            }
            File[] listFiles = file.listFiles();
            if (listFiles == null || listFiles.length == 0) {
                return;
            }
            for (File file2 : listFiles) {
                if (!file2.isDirectory()) {
                    String name = file2.getName();
                    if (!StringUtils.isEmpty(name)) {
                        loadEntry(name, file2);
                    }
                }
            }
        }

        @Override
        protected int sizeOf(String str, CacheEntry cacheEntry) {
            if (cacheEntry == null) {
                return 0;
            }
            return cacheEntry.getSize();
        }

        /**
         * Clears the whole index; any positive value starts a new scan of the disk folder, while
         * zero or less leaves it empty.
         */
        private void trimIndex(long j) {
            evictAll();
            if (j > 0) {
                startInit(DiskCache.this.rootPath);
            }
        }

        private synchronized CacheEntry loadEntry(String key, File file) {
            if (!file.exists()) {
                return null;
            }
            CacheEntry entry = new CacheEntry();
            entry.filePath = file.getAbsolutePath();
            entry.lastModified = file.lastModified();
            File thumbPath = DiskCache.getThumbFile(file);
            if (thumbPath.exists()) {
                entry.thumbPath = thumbPath.getAbsolutePath();
            }
            put(key, entry);
            return entry;
        }

        private void setInitializing(boolean z) {
            this.initializing = z;
        }

        private CacheEntry putEntry(String str, CacheEntry cacheEntry) {
            put(FileUtils.hashKey(str), cacheEntry);
            return cacheEntry;
        }

        private CacheEntry getEntry(String str) {
            if (str == null) {
                return null;
            }
            String key = FileUtils.hashKey(str);
            // While the directory scan runs, read the entry straight from disk.
            if (isInitializing()) {
                return loadEntry(key, new File(DiskCache.this.dirPath, key));
            }
            return get(key);
        }

        private void startInit(String str) {
            setInitializing(true);
            // The scan runs on its own thread so construction does not block on disk listing.
            new Thread("Acme-InitImageDiskCache-" + ThreadNames.nextId()) {
                @Override
                public void run() {
                    DiskCacheIndex.this.scanDirectory();
                    DiskCacheIndex.this.setInitializing(false);
                }
            }.start();
        }
    }
}
