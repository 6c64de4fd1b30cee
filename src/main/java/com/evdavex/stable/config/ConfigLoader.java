package com.evdavex.stable.config;

import com.evdavex.stable.identity.AppSettings;
import com.evdavex.stable.log.AppLogger;
import com.evdavex.stable.storage2.PathManager;
import com.evdavex.stable.util2.FileUtils;

import java.io.InputStream;

/**
 * Reads the app's config.xml: the widget bundled in the app's assets, the installed copy of it
 * or a widget folder named by path.
 */
public class ConfigLoader {

    /** The folder of the widget bundled in the app's assets. */
    public static final String ASSET_WIDGET = "file:///android_asset/widget/";

    /** The bundled widget's config; null when it is missing or cannot be read. */
    public static AppSettings load(boolean jsonActivity) {
        AppSettings settings = loadFromPath(ASSET_WIDGET, true);
        if (settings != null) {
            settings.jsonActivity = jsonActivity;
        }
        return settings;
    }

    /** The config of the widget installed in the app's data folder; null when there is none. */
    public static AppSettings loadInternal(boolean jsonActivity) {
        String dir = PathManager.getInstance().getPageRoot(null);
        AppSettings settings = loadFromPath("file://" + dir, true);
        if (settings != null) {
            settings.jsonActivity = jsonActivity;
        }
        return settings;
    }

    /**
     * The config in the widget folder (a file url, an asset url or a plain path); null when it
     * is missing or cannot be read.
     */
    public static AppSettings loadFromPath(String path, boolean decodable) {
        if (path == null) {
            return null;
        }
        String dir = path.endsWith("/") ? path : path + "/";
        if (dir.startsWith("/")) {
            dir = "file://" + dir;
        }
        InputStream stream = null;
        try {
            stream = FileUtils.openStream(dir + AppSettings.FILE_NAME);
            if (stream == null) {
                return null;
            }
            return AppSettings.parse(stream, dir, decodable);
        } catch (Exception e) {
            AppLogger.warn("config " + dir + AppSettings.FILE_NAME + " not read: " + e);
            return null;
        } finally {
            FileUtils.closeQuietly(stream);
        }
    }
}
