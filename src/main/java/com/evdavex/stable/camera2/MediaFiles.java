/*
 * Builds names and locations for captured media and writes photos and video thumbnails to disk.
 * Two static formatters, one for images and one for videos, produce timestamp names and add a
 * counter when several names fall in the same second. Both are used under the same lock on the
 * image formatter. getMediaDirectory picks the public camera folder when storage permission is
 * granted, otherwise the app's own external folder.
 */
package com.evdavex.stable.camera2;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.evdavex.stable.log.AppLogger;
import com.evdavex.stable.permission.PermissionManager;
import com.evdavex.stable.util.DeviceStorage;
import com.evdavex.stable.util2.FileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

class MediaFiles {
    private static final MediaFiles imageFormat = new MediaFiles("'IMG'_yyyyMMdd_HHmmss");
    private static final MediaFiles videoFormat = new MediaFiles("'VID'_yyyyMMdd_HHmmss");

    private final SimpleDateFormat dateFormat;

    private long lastTimeMillis;

    private int sequence;

    private MediaFiles(String format) {
        this.dateFormat = new SimpleDateFormat(format);
    }

    /**
     * Media type 2 gives .mp4 and any other value gives .3gp; generateVideoName always passes 2.
     */
    private static String getExtension(int mediaType) {
        return mediaType == 2 ? ".mp4" : ".3gp";
    }

    public static File getImageFile(Context context) {
        File directory = getMediaDirectory(context);
        String name = generateImageName();
        return new File(directory, name);
    }

    public static File getVideoFile(Context context) {
        File directory = getMediaDirectory(context);
        String name = generateVideoName();
        return new File(directory, name);
    }

    /**
     * Every .mp4 and .3gp substring is removed before the suffix is added; for example, clip.mp4
     * becomes clip_thumb.jpeg.
     */
    public static String getThumbnailPath(String filePath) {
        return filePath.replace(".mp4", "").replace(".3gp", "") + "_thumb.jpeg";
    }

    public static String generateVideoName() {
        return formatVideoName(System.currentTimeMillis(), 2);
    }

    public static String formatVideoName(long time, int mediaType) {
        synchronized (imageFormat) {
            return videoFormat.formatTimestamp(time) + getExtension(mediaType);
        }
    }

    public static String generateImageName() {
        return formatImageName(System.currentTimeMillis());
    }

    public static String formatImageName(long time) {
        synchronized (imageFormat) {
            return imageFormat.formatTimestamp(time) + ".jpeg";
        }
    }

    private String formatTimestamp(long millis) {
        Date date = new Date(millis);
        String formatted = dateFormat.format(date);
        // Names are unique within a second only through the counter. Example: calls at 5000 and
        // 5400 ms share second 5. The first gets the plain name and resets sequence to 0, the
        // second gets _1, and a third in that second gets _2. lastTimeMillis is not updated inside
        // a second.
        if (millis / 1000 == lastTimeMillis / 1000) {
            formatted += "_" + (++sequence);
        } else {
            lastTimeMillis = millis;
            sequence = 0;
        }
        return formatted;
    }

    public static File getMediaDirectory(Context context) {
        boolean ok = PermissionManager.hasStoragePermissions(context);
        File directory;

        if (ok) {
            directory = DeviceStorage.getPublicDirectory(DeviceStorage.dcimDirectory);
            directory = new File(directory, "Camera");
        } else {
            // getExternalFilesDir can return null when external storage is unavailable, hence the
            // null check before mkdirs.
            directory = context.getExternalFilesDir(DeviceStorage.dcimDirectory);
        }

        if (directory != null && !directory.exists()) {
            directory.mkdirs();
        }
        return directory;
    }


    public static String saveImage(byte[] data, Context context) {
        File file = getImageFile(context);
        OutputStream os = null;
        try {
            try {
                os = new FileOutputStream(file);
                os.write(data);
                os.flush();
            } catch (IOException exception) {
                AppLogger.logThrowable("acw", "Cannot write to " + file, exception);
            }
        } finally {
            FileUtils.closeQuietly(os);
        }
        // The path is returned even when the write was logged as failed.
        return file.getAbsolutePath();
    }

    public static String saveThumbnail(File mediaFile) {
        String filePath = mediaFile.getAbsolutePath();
        String name = getThumbnailPath(filePath);

        // No bitmap means nothing is written and an empty string is returned; otherwise the frame
        // is saved as JPEG at NORMAL quality, 75.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
        if (bitmap != null) {
            OutputStream os = null;
            try {
                try {
                    os = new BufferedOutputStream(new FileOutputStream(name));
                    bitmap.compress(Bitmap.CompressFormat.JPEG, PhotoQuality.NORMAL.getValue(), os);
                    os.flush();
                    bitmap.recycle();
                } catch (IOException exception) {
                    AppLogger.logThrowable("acw", "Cannot write to " + name, exception);
                }
            } finally {
                FileUtils.closeQuietly(os);
            }
            return name;
        }
        return "";
    }
}
