/*
 * Keeps one process-wide index of downloaded image files under a root directory. Entries are keyed
 * by a hash of the URL, which is also the file name in the disk subdirectory. The index is an LRU
 * map filled by a background thread that scans that directory. Until the scan finishes, lookups go
 * straight to the file system and store what they find. Switching to another root, or trimming,
 * empties the index and, for a positive argument, starts a fresh scan.
 */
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
     * Returns the current instance when the root matches; otherwise the old index is emptied and
     * rescanned before a new instance replaces it.
     */
    static final synchronized DiskCache getInstance(String rootPath) {
        DiskCache diskCache = instance;
        if (diskCache != null) {
            if (diskCache.isSameRoot(rootPath)) {
                return instance;
            }
            instance.trim(100L);
        }
        instance = new DiskCache(rootPath);
        return instance;
    }

    /**
     * Thumbnails sit in a thumb subdirectory beside the file under the same name, e.g. disk/ab12
     * maps to disk/thumb/ab12.
     */
    static File getThumbFile(File file) {
        String name = file.getName();
        return new File(file.getParent() + "/thumb/" + name);
    }

    private DiskCache(String rootPath) {
        this.rootPath = rootPath;
        this.dirPath = new File(rootPath, "disk").getAbsolutePath() + File.separator;
        this.index = new DiskCacheIndex(rootPath);
        DiskCache diskCache = instance;
        if (diskCache != null) {
            diskCache.trim(100L);
            instance = null;
        }
        instance = this;
    }

    private boolean isSameRoot(String rootPath) {
        return this.rootPath.equals(rootPath);
    }

    @Override
    public void trim(long dirBytes) {
        this.index.trimIndex(dirBytes);
    }

    @Override
    public String getFilePath(String url) {
        return this.dirPath + FileUtils.hashKey(url);
    }

    @Override
    public CacheEntry get(String key) {
        return this.index.getEntry(key);
    }

    @Override
    public void put(String key, CacheEntry entry) {
        this.index.putEntry(key, entry);
    }

    private class DiskCacheIndex extends LruCache<String, CacheEntry> {
        private boolean initializing;

        private DiskCacheIndex(String rootPath) {
            // The limit is Integer.MAX_VALUE entries, since sizeOf counts each entry as 1.
            super(Integer.MAX_VALUE);
            startInit(rootPath);
        }

        private boolean isInitializing() {
            return this.initializing;
        }

        private void scanDirectory() {
            File file = new File(DiskCache.this.dirPath);
            if (!file.exists()) {
                file.mkdirs();
                return;
            }
            File[] listFiles = file.listFiles();
            if (listFiles == null || listFiles.length == 0) {
                return;
            }
            for (File file2 : listFiles) {
                // Subdirectories, including the thumb folder, are skipped, so only downloaded
                // files become entries.
                if (!file2.isDirectory()) {
                    String name = file2.getName();
                    if (!StringUtils.isEmpty(name)) {
                        loadEntry(name, file2);
                    }
                }
            }
        }

        @Override
        protected int sizeOf(String key, CacheEntry cacheEntry) {
            if (cacheEntry == null) {
                return 0;
            }
            return cacheEntry.getSize();
        }

        /**
         * Only the sign of dirBytes matters: the index is always emptied, and a positive value
         * rebuilds it by rescanning.
         */
        private void trimIndex(long dirBytes) {
            evictAll();
            if (dirBytes > 0) {
                startInit(DiskCache.this.rootPath);
            }
        }

        /**
         * Synchronized so the scan thread and lookups during initialization do not run this at the
         * same time; a missing file returns null and leaves the index unchanged.
         */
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

        private void setInitializing(boolean initializing) {
            this.initializing = initializing;
        }

        /**
         * Hashes the URL, so entries put here match the names the scan reads from disk.
         */
        private CacheEntry putEntry(String url, CacheEntry cacheEntry) {
            put(FileUtils.hashKey(url), cacheEntry);
            return cacheEntry;
        }

        private CacheEntry getEntry(String url) {
            if (url == null) {
                return null;
            }
            String key = FileUtils.hashKey(url);
            // While the directory scan runs, read the entry straight from disk.
            if (isInitializing()) {
                return loadEntry(key, new File(DiskCache.this.dirPath, key));
            }
            return get(key);
        }

        /**
         * The flag is set before the thread starts, so lookups right after construction already
         * take the direct-disk path; it clears when the scan ends.
         */
        private void startInit(String rootPath) {
            setInitializing(true);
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
