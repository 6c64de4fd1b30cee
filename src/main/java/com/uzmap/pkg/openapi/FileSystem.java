/*
 * Exposes the widget directory that PathManager keeps; callers append an app id and a separator,
 * as AppCore.loadSynced does.
 */
package com.uzmap.pkg.openapi;

import com.evdavex.stable.storage2.PathManager;

/**
 * Public paths of the app's file system.
 */
public class FileSystem {

    /**
     * Folder of the apps loaded for debugging, one folder per app id, ending with a separator: the
     * widget folder, whose app folders are the page roots the app starts from.
     */
    public static String getApploaderPath() {
        return PathManager.getInstance().getWgtDir();
    }
}
