/*
 * Records where a cached download lives on disk, its optional thumbnail file and its modification
 * time; it is the value type of the disk-cache index.
 */
package com.evdavex.stable.image2;

import com.evdavex.stable.util2.StringUtils;

import java.io.File;

public class CacheEntry {
    public String key;
    public String filePath;
    public long lastModified;
    public String thumbPath;

    public final boolean hasThumbnail() {
        return !StringUtils.isEmpty(thumbPath);
    }

    public final boolean isFileValid() {
        try {
            String path = filePath;
            return path != null && new File(path).exists();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Each entry weighs 1, so the index counts entries rather than bytes.
     */
    public final int getSize() {
        return 1;
    }
}
