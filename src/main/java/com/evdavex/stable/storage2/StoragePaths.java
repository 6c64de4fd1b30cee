/*
 * Resolves the app's external file storage layout and creates its folders on demand. init picks
 * the root directory: on mounted external storage it is the legacy path plus the custom or default
 * folder; otherwise it is the internal files directory. init also stores the last mounted root in
 * preferences. The getters build type folders under the root and create each one as they go, and
 * indexOfStoragePath matches paths against the known storage volumes. If storage permission is
 * missing at init, the object registers for permission results and reruns init when a storage
 * permission is denied.
 */
package com.evdavex.stable.storage2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.evdavex.stable.permission.PermissionListener;
import com.evdavex.stable.permission.PermissionManager;
import com.evdavex.stable.storage.StorageState;
import com.evdavex.stable.util.DeviceStorage;
import com.evdavex.stable.util2.StringUtils;

import java.io.File;
import java.util.List;

/**
 * @Description 外部存储空间的路径管理
 */
public class StoragePaths implements PermissionListener {

    private boolean initialized;
    /**
     * 文件存储的根目录
     */
    private String rootDir;

    /**
     * The default folder under the external root when there is no custom directory. Its trailing
     * slash lets rootDir be used directly as a prefix.
     */
    private static String defaultDirName = "UZMap/";
    private String externalRoot;
    /*外部存储的多个可挂载目录:机身存储+外部SD卡等;*/
    private String[] externalRoots;
    /*自定义的存储目录*/
    private String customDir;

    private Context appContext;

    /**
     * Example, mounted with no custom dir: an external root of "/storage/emulated/0/" gives
     * rootDir "/storage/emulated/0/UZMap/", and that root is saved. When storage is not mounted,
     * the saved root (or "") only feeds indexOfStoragePath, and files go to the internal files
     * directory.
     */
    private void init(Context context) {
        if (isExternalMounted(context)) {
            externalRoot = getLegacyStoragePath(context);
            rootDir = externalRoot + (customDir != null ? customDir : defaultDirName);
            saveLastExternalStorage(context, externalRoot);
        } else {
            externalRoot = loadLastExternalStorage(context);
            externalRoot = (externalRoot != null ? externalRoot : "");
            File dir = context.getFilesDir();
            this.rootDir = (dir != null ? dir.getAbsolutePath() + File.separator : getLegacyStoragePath(context));
        }
        // Resetting the flag makes the next getRootPath create the root folder again, which
        // matters when init reruns after a permission change.
        initialized = false;
        //多个独立的存储空间[包含外部的机身存储和可挂载等非系统管理的存储];
        File[] roots = context.getExternalFilesDirs(null);
        if (roots != null) {
            externalRoots = new String[roots.length];
            for (int i = 0; i < roots.length; i++) {
                File r = roots[i];
                if (r != null) {
                    String s = r.getAbsolutePath();
                    int index = s.indexOf("Android/");
                    if (index > 0) {
                        s = s.substring(0, index);
                    }
                    externalRoots[i] = s;
                }
            }
        }
        if (!PermissionManager.hasStoragePermissions(context)) {
            PermissionManager.getInstance().addListener(this);
        }
    }

    private static boolean isExternalMounted(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(DeviceStorage.getExternalStorageState())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取旧的file存储路径
     *
     * @param context
     * @return
     */
    public static String getLegacyStoragePath(Context context) {
        //分区存储未开启且外部存储可用时，返回外部存储根路径；否则返回应用私有的fslegacy目录
        if (!DeviceStorage.isScopedStorage(context) && StorageState.isAvailable()) {
            return DeviceStorage.getExternalStoragePath();
        }
        return context.getExternalFilesDir("fslegacy").getAbsolutePath() + File.separator;
    }


    public StoragePaths(Context context, String customDir) {
        appContext = context.getApplicationContext();
        this.customDir = customDir;
        init(appContext);
    }

    /**
     * Creates the directory and a .nomedia marker, which the Android media scanner uses to skip
     * the folder. The marker path is dir plus ".nomedia", so dir must end with a separator.
     * Failures are ignored.
     */
    private void ensureDir(String dir) {
        if (StringUtils.isEmpty(dir)) {
            return;
        }
        try {
            File f = new File(dir);
            if (!f.exists()) {
                f.mkdirs();
            }
            f = new File(dir + ".nomedia");
            if (!f.exists()) {
                f.createNewFile();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 返回存储的根目录
     *
     * @return
     */
    public final String getRootPath() {
        // The root folder is created at most once per init, on first use rather than at
        // construction.
        if (!initialized) {
            ensureDir(rootDir);
            initialized = true;
        }
        return rootDir;
    }

    /**
     * 获取资源包目录
     *
     * @return
     */
    public final String getWgtPath() {
        String fd = getRootPath() + "wgt/";
        File f = new File(fd);
        if (!f.exists()) {
            f.mkdirs();
        }
        return f.getAbsolutePath() + File.separator;
    }

    /**
     * 获取基础资源目录:视频+[音频+图片+下载文件]
     *
     * @param type
     * @return
     */
    public final String getBaseDir(String type) {
        // Without a custom directory each type gets its own folder, e.g. type "a" under root "/r/"
        // gives "/r/a/". With a custom directory the type is ignored and every type shares "/r/".
        String af = getRootPath() + (customDir != null ? "" : type + File.separator);
        File dir = new File(af);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * 获取音视频资源目录
     *
     * @param type
     * @return
     */
    public final String getMediaPath(String type) {
        // Like the cache, picture and download folders, media sits under getBaseDir(type) and is
        // created if missing. The returned path ends with a separator.
        String mf = getBaseDir(type) + "media/";
        File dir = new File(mf);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * 返回图片存储目录
     *
     * @param type
     * @return
     */
    public final String getPicturePath(String type) {
        String pf = getBaseDir(type) + "picture/";
        File dir = new File(pf);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    public final String getDownloadPath(String type) {
        String df = getBaseDir(type) + "download/";
        File dir = new File(df);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * 读取最后一次保存的外部存储根路径
     *
     * @param context
     * @return
     */
    private static String loadLastExternalStorage(Context context) {
        // Returns null when no root has been saved yet; init then uses "" instead.
        SharedPreferences sp = PrefsUtil.getPrefs(context);
        String v = sp.getString("last_ext_storage", null);
        return (v != null ? v : null);
    }

    /**
     * 缓存的存储
     *
     * @param type
     * @return
     */
    public final String getCachePath(String type) {
        String cf = getBaseDir(type) + "cache/";
        File dir = new File(cf);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> permissions) {

    }

    /*存储权限的变化可能会影响到外部存储空间;*/
    @Override
    public void onPermissionsDenied(int requestCode, List<String> permissions) {
        // The first storage permission found in the denied list reruns init once. Other
        // permissions are ignored.
        for (String permission : permissions) {
            if (PermissionManager.isStoragePermission(permission)) {
                init(appContext);
                break;
            }
        }
    }

    private static void saveLastExternalStorage(Context context, String val) {
        SharedPreferences sp = PrefsUtil.getPrefs(context);
        SharedPreferences.Editor editor = sp.edit();
        // apply updates the in-memory value at once and writes to disk in the background.
        editor.putString("last_ext_storage", val);
        editor.apply();
    }

    /**
     * When volume roots are known, returns the index of the first one found in path, or -1,
     * without falling back to externalRoot. externalRoot is checked only when the volume list is
     * null. path must not be null.
     */
    public int indexOfStoragePath(final String path) {
        if (externalRoots != null) {
            for (String external : externalRoots) {
                if (StringUtils.isEmpty(external)) {
                    continue;
                }
                int index = path.indexOf(external);
                if (index >= 0) {
                    return index;
                }
            }
            return -1;
        } else {
            if (!StringUtils.isEmpty(externalRoot)) {
                return path.indexOf(externalRoot);
            }
            return -1;
        }
    }
}
