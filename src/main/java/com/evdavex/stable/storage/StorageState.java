/*
 * Classifies external storage and answers questions about whether a path is writable and how much
 * space there is. detectState checks the platform state string first, then the cached storage
 * directory, which the space queries also use. When given null, the writability checks fall back
 * to isAvailable. The space methods return a byte count, or the negative UNKNOWN_SIZE code on
 * failure.
 */
package com.evdavex.stable.storage;

import android.os.Build;
import android.os.StatFs;

import com.evdavex.stable.util.DeviceStorage;
import com.evdavex.stable.util2.PathUtils;

import java.io.File;

public enum StorageState {
    /**
     * 正常状态：可以访问
     */
    NORMAL(0, "正常访问"),
    /**
     * 不可用状态：存储未挂载或路径不可用
     */
    UNAVAILABLE(-1, "无法访问 SD 卡"),
    /**
     * USB 存储准备中
     */
    PREPARING(-2, "正在准备 USB 存储设备..."),
    /**
     * 存储空间不足
     */
    UNKNOWN_SIZE(-3, "存储空间不足"),
    /**
     * 需要读写手机存储权限
     */
    NO_PERMISSION(-4, "需要读写手机存储权限");
    private final String label;
    private final int code;
    /**
     * Set on the first getStoragePath call and not cleared anywhere in this enum, so every later
     * check reuses that first directory.
     */
    private static String cachedPath = null;

    public final String getLabel() {
        return label;
    }

    public final int getCode() {
        return code;
    }

    StorageState(int code, String label) {
        this.label = label;
        this.code = code;
    }

    /**
     * 获取当前SD卡是否可用
     */
    public static boolean isAvailable() {
        return NORMAL == detectState();
    }

    public static StorageState detectState() {
        String state = DeviceStorage.getExternalStorageState();
        if ("checking".equals(state)) {
            return PREPARING;
        }
        if (!"mounted".equals(state)) {
            return UNAVAILABLE;
        }
        String path = getStoragePath();
        File file = new File(path);
        if (!file.isDirectory()) {
            return UNAVAILABLE;
        }
        // Read access alone already counts as NORMAL. NO_PERMISSION means the directory is neither
        // readable nor writable.
        if (file.canWrite() || file.canRead()) {
            return NORMAL;
        }
        return NO_PERMISSION;
    }

    public static boolean isFileWritable(File file) {
        if (file == null) return isAvailable();
        // A directory, or a path that doesn't exist yet, is judged by its parent: for example,
        // a/b/c.txt that hasn't been created checks a/b.
        if (!file.isFile()) {
            file = file.getParentFile();
        }
        return file.canWrite() || file.canRead();
    }

    public static boolean isWritablePath(String path) {
        if (path == null) return isAvailable();
        // Paths that PathUtils reports as always accessible return true with no storage check.
        // Paths it says need external storage depend only on isAvailable.
        if (PathUtils.isAlwaysAccessible(path)) {
            return true;
        }
        if (PathUtils.requiresExternalStorage(path)) {
            return isAvailable();
        }
        path = path.replaceFirst("file://", "");
        return isFileWritable(new File(path));
    }

    /**
     * 获取存储路径
     */
    public static String getStoragePath() {
        if (cachedPath == null) {
            cachedPath = DeviceStorage.getExternalStorageDir().getAbsolutePath();
        }
        return cachedPath;
    }

    /**
     * 获取SD卡的可用空间
     */
    public static long getAvailableSpace() {
        try {
            StatFs statFs = new StatFs(getStoragePath());
            // API 18 and later report bytes directly. Earlier releases multiply the block size by
            // the number of blocks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return statFs.getAvailableBytes();
            } else {
                return getBlockSize(statFs) * getAvailableBlocks(statFs);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On failure this returns -3 instead of throwing, so only the negative sign separates
            // it from a real size.
            return UNKNOWN_SIZE.getCode();
        }
    }

    /**
     * 获取SD卡的总空间
     */
    public static long getTotalSpace() {
        try {
            StatFs statFs = new StatFs(getStoragePath());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return statFs.getTotalBytes();
            } else {
                return getBlockSize(statFs) * getBlockCount(statFs);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return UNKNOWN_SIZE.getCode();
        }
    }

    /**
     * Each helper returns long, so the block-size product is computed in long arithmetic rather
     * than int.
     */
    @SuppressWarnings("deprecation")
    private static long getAvailableBlocks(StatFs statFs) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? statFs
                .getAvailableBlocksLong() : statFs.getAvailableBlocks();
    }

    @SuppressWarnings("deprecation")
    private static long getBlockCount(StatFs statFs) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? statFs
                .getBlockCountLong() : statFs.getBlockCount();
    }

    @SuppressWarnings("deprecation")
    private static long getBlockSize(StatFs statFs) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? statFs
                .getBlockSizeLong() : statFs.getBlockSize();
    }

}
