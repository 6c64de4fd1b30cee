package com.evdavex.stable.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.evdavex.stable.appcontext.AppContext;
import com.evdavex.stable.util2.DateUtils;
import com.evdavex.stable.util2.FileUtil;

import java.io.File;

public class DeviceStorage {

    public static String dcimDirectory = Environment.DIRECTORY_DCIM;
    public static String musicDirectory = Environment.DIRECTORY_MUSIC;
    public static String ringtonesDirectory = Environment.DIRECTORY_RINGTONES;
    public static String alarmsDirectory = Environment.DIRECTORY_ALARMS;
    public static String notificationsDirectory = Environment.DIRECTORY_NOTIFICATIONS;
    public static String picturesDirectory = Environment.DIRECTORY_PICTURES;
    public static String moviesDirectory = Environment.DIRECTORY_MOVIES;
    public static String podcastsDirectory = Environment.DIRECTORY_PODCASTS;
    public static String downloadsDirectory = Environment.DIRECTORY_DOWNLOADS;
    /**
     * Folder of the shared storage that saved media go under (MediaStore relative path).
     */
    public static String storageRoot = dcimDirectory;


    public static String getExternalCachePath(Context context) {
        return getExternalCacheDir(context).getAbsolutePath() + File.separator;
    }

    public static File getExternalCacheDir(Context context) {
        return context.getExternalCacheDir();
    }


    public static String getExternalStoragePath() {
        return getExternalStorageDir().getAbsolutePath() + File.separator;
    }

    public static String getExternalStorageState() {
        return Environment.getExternalStorageState();
    }

    public static File getExternalStorageDir() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return Environment.getExternalStorageDirectory();
        }
        return Environment.getExternalStorageDirectory();
    }

    public static boolean isScopedStorage(Context context) {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.Q
                && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q;
    }

    public static boolean isScopedStorageForApp() {
        return isScopedStorage(AppContext.getContext());
    }

    public static String generateFileName(String mimeType) {
        String ext = "jpg";
        String tp = "IMG_";
        if (mimeType != null) {
            ext = FileUtil.getExtension(mimeType);
            if (mimeType.contains("video")) {
                tp = "VID_";
            } else if (mimeType.contains("image")) {
            } else
                tp = "FILE_";

        }
        return tp + DateUtils.getUniqueFileName() + "." + ext;
    }

    /**
     * @param type Type of the directory to be retrieved, it is one of
     *             Environment.DIRECTORY_*
     * @return External Public directory
     * @see Environment
     */
    public static final File getPublicDirectory(String type) {
        return Environment.getExternalStoragePublicDirectory(type);
    }

    /**
     * @return Path of the external public downloads directory
     * @see Environment
     */
    public static final String getDownloadsPath() {
        return getPublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator;
    }

    /**
     * Returns captured camera location path
     *
     * @return directory path
     */
    public static final String getCameraPath(String key) {
        File path = new File(getPublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        if (key != null) {
            path = new File(path, key);
        }
        if (!path.exists()) {
            path.mkdirs();
        }
        return path.getAbsolutePath() + File.separator;
    }


}
