/*
 * Holds the directory layout the app runs on and answers path questions about it. getInstance
 * lazily builds one shared instance from the global app context and an optional sandbox folder
 * name. init then derives the data root, box, external cache and data-cache directories once.
 * Per-type folders (base, cache, download, media, picture) and the wgt directory are delegated to
 * StoragePaths, which creates missing folders when asked, so several getters here can create
 * directories as a side effect. getCacheSize and deleteCacheFor both work on the same four
 * per-type folders.
 */
package com.evdavex.stable.storage2;

import android.content.Context;
import android.util.Log;

import com.evdavex.stable.appcontext.AppContext;
import com.evdavex.stable.config2.FeatureFlags;
import com.evdavex.stable.log.AppLogger;
import com.evdavex.stable.util2.FileUtils;
import com.evdavex.stable.util2.StringUtils;
import com.evdavex.stable.web2.AppEnvironment;
import com.uzmap.pkg.uzcore.UZCoreUtil;

import java.io.File;

/**
 * @Description APP运行时需要依赖的文件目录
 */
public class PathManager {
    private Context appContext;

    /**
     * 应用数据根目录
     */
    private String rootDir;
    /**
     * 根目录下的box目录
     */
    private String boxDir;
    /**
     * 外部cache目录，不可用时回退到内部cache目录
     */
    private String externalCacheDir;
    /**
     * cache目录下的数据缓存目录
     */
    private String dataCacheDir;
    /**
     * The last fallback marker tried in indexOfStoragePath.
     */
    private String packageName;

    /**
     * 存储管理:主要管理外部存储空间,在没有外部存储的情况下,就default回退到私有目录;
     */
    private StoragePaths storage;
    /**
     * Set once by getInstance; nothing here resets it.
     */
    private static PathManager instance = null;

    /**
     * Throws a RuntimeException if AppContext has no context yet. A non-empty sandbox is made to
     * end with the separator, so "data" becomes "data/". An empty sandbox becomes null, and
     * StoragePaths then uses its default folder.
     */
    public static final PathManager getInstance() {
        if (instance == null) {
            Context context = AppContext.getContext();
            if (context == null) {
                throw new RuntimeException("APP FileSystem not initialize!");
            }
            String sandbox = FeatureFlags.getSandbox();
            if (!StringUtils.isEmpty(sandbox)) {
                String sep = File.separator;
                sandbox = sandbox + (sandbox.endsWith(sep) ? "" : sep);
            } else {
                sandbox = null;
            }
            instance = new PathManager(context, sandbox);
        }
        return instance;
    }

    public static String getLegacyStoragePath(Context context) {
        return StoragePaths.getLegacyStoragePath(context);
    }

    /**
     * @param context
     * @param customDir 自定义的存储目录,可为null
     */
    private PathManager(Context context, String customDir) {
        init(context, customDir);
    }

    private void init(Context context, String sandbox) {
        // The application context is kept instead of the context passed in, so the singleton does
        // not hold a shorter-lived context.
        appContext = context.getApplicationContext();
        packageName = appContext.getPackageName();
        storage = new StoragePaths(appContext, sandbox);
        this.rootDir = AppEnvironment.getInstance().getDataDir() + File.separator;
        this.boxDir = rootDir + "box" + File.separator;

        // If there is no external cache directory the internal one is used, so externalCacheDir is
        // never null. For example, "/x/cache" yields "/x/cache/" and a data cache of
        // "/x/cache/datacache/".
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            AppLogger.logAt(Log.WARN, "FileSystem getExternalCacheDir is null.");
            dir = context.getCacheDir();
        }
        this.externalCacheDir = dir.getAbsolutePath() + File.separator;
        this.dataCacheDir = externalCacheDir + "datacache" + File.separator;
    }

    /**
     * 返回数据缓存目录
     *
     * @return
     */
    public final String getDataCacheDir() {
        return this.dataCacheDir;
    }

    /**
     * 返回外部cache目录
     *
     * @return
     */
    public final String getExternalCacheDir() {
        return this.externalCacheDir;
    }

    /**
     * 获取wgt包文件安装目录
     */
    public final String getWgtDir() {
        return storage.getWgtPath();
    }

    /**
     * 获取box目录
     *
     * @return box目录
     */
    public final String getBoxDir() {
        return boxDir;
    }

    /**
     * 获取缓存、下载、音视频和图片目录的文件总大小
     *
     * @return 文件总大小
     */
    public final long getCacheSize(String type) {
        // Each path getter used here can create its folder, so measuring also creates any missing
        // ones. The sum covers the cache, download (through getWgtPath), media and picture folders
        // under the type's base folder.
        File file = new File(getCachePath(type));
        long len = 0L;
        len += FileUtils.sizeOf(file);
        file = new File(getWgtPath(type));
        len += FileUtils.sizeOf(file);
        file = new File(getMediaPath(type));
        len += FileUtils.sizeOf(file);
        file = new File(getPicturePath(type));
        len += FileUtils.sizeOf(file);
        return len;
    }

    public final String getDownloadPath(String type) {
        return storage.getBaseDir(type);
    }

    public final String getCachePath(String type) {
        return storage.getCachePath(type);
    }

    public final String getWgtPath(String type) {
        return storage.getDownloadPath(type);
    }

    public final String getMediaPath(String type) {
        return storage.getMediaPath(type);
    }

    /**
     * A positive expire passes the cutoff to the time-limited delete for each folder. Zero or a
     * negative value deletes the folders outright.
     */
    public final void deleteCacheFor(String type, long expire) {
        File dir = new File(getCachePath(type));
        File wgt = new File(getWgtPath(type));
        File media = new File(getMediaPath(type));
        File picture = new File(getPicturePath(type));
        if (expire > 0) {
            UZCoreUtil.delete(dir, expire);
            UZCoreUtil.delete(wgt, expire);
            UZCoreUtil.delete(media, expire);
            UZCoreUtil.delete(picture, expire);
        } else {
            UZCoreUtil.delete(dir);
            UZCoreUtil.delete(wgt);
            UZCoreUtil.delete(media);
            UZCoreUtil.delete(picture);
        }
    }

    public final String getPicturePath(String type) {
        return storage.getPicturePath(type);
    }

    public final boolean isPathInStorage(final String path) {
        return indexOfStoragePath(path) >= 0;
    }

    /**
     * Tries markers in order and returns the first non-negative index: the storage volume roots,
     * then rootDir, then "/storage/emulated/", then the package name. For example, a path that
     * contains only the package name returns the index where that name starts. An empty or null
     * path returns -1.
     */
    public final int indexOfStoragePath(final String path) {
        if (StringUtils.isEmpty(path)) {
            return -1;
        }
        int idx = storage.indexOfStoragePath(path);
        if (idx < 0) {
            idx = path.indexOf(rootDir);
            if (idx < 0) {
                idx = path.indexOf("/storage/emulated/");
                if (idx < 0) {
                    idx = path.indexOf(packageName);
                }
            }
        }
        return idx;
    }

    /**
     * 应用数据根目录, 以分隔符结尾
     */
    public final String getDataDir() {
        return rootDir;
    }

    /**
     * 页面根目录: 主widget (id为空) 是数据目录下的widget目录, 其余widget在wgt目录下
     */
    public final String getPageRoot(String widgetId) {
        // Example: an empty id gives rootDir plus "widget/", while id "w1" gives the wgt directory
        // plus "w1/".
        if (StringUtils.isEmpty(widgetId)) {
            return rootDir + "widget" + File.separator;
        }
        return getWgtDir() + widgetId + File.separator;
    }

    /**
     * 文件存储的根目录
     */
    public final String getDocumentRoot() {
        return storage.getRootPath();
    }

    /**
     * widget的box目录: id为空时是box目录本身
     */
    public final String getWidgetDir(String widgetId) {
        if (StringUtils.isEmpty(widgetId)) {
            return boxDir;
        }
        return boxDir + widgetId + File.separator;
    }

    /**
     * 主widget的脚本目录
     */
    public final String getScriptRoot() {
        // Built on the main widget's page root, so the result is rootDir plus "widget/script/".
        return getPageRoot(null) + "script" + File.separator;
    }

    /**
     * A file url or a plain path that names an existing file or directory.
     */
    public final boolean exists(String path) {
        if (StringUtils.isEmpty(path)) {
            return false;
        }
        if (path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        return new File(path).exists();
    }
}
