/*
 * Gives the image folder path under the app cache folder for the disk cache.
 */
package com.evdavex.stable.image2;

import android.content.Context;

import com.evdavex.stable.util2.FileUtils;

import java.io.File;

/**
 * Folders of the image disk cache.
 */
final class CachePaths {
    /**
     * The image folder under the app's cache folder, ending with a separator.
     */
    static String getRootDir(Context context) {
        return FileUtils.getCacheDirPath(context) + "image" + File.separator;
    }
}
