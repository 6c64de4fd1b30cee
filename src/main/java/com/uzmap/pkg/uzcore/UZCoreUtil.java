/*
 * Collects stateless static helpers for the runtime core: unit conversion, CSS values, files, ids,
 * hashing and dates. Each one is a thin wrapper that adds null and error handling around the
 * shared utility classes.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.view.View;

import com.evdavex.stable.crypto.Digests;
import com.evdavex.stable.update2.DeviceAndAppInfo;
import com.evdavex.stable.util.KeyboardHelper;
import com.evdavex.stable.util2.DateUtils;
import com.evdavex.stable.util2.FileUtils;
import com.evdavex.stable.util2.StringUtils;
import com.evdavex.stable.web2.AppEnvironment;

import java.io.File;
import java.util.UUID;

/**
 * Static helpers of the runtime core: units, colours, files, ids and the runtime version.
 */
public class UZCoreUtil {

    /** The engine version (manifest meta-data uz_version) that the app server is told too. */
    public static String getUzVersion() {
        return DeviceAndAppInfo.requireInstance().getEngineVersion();
    }

    public static int dipToPix(int dip) {
        return AppEnvironment.dpToPx(dip);
    }

    /**
     * A CSS length ("12", "12px", "12.5") in device pixels; anything else, such as "auto" or a
     * percentage, gives 0.
     */
    public static int parseCssPixel(String value) {
        if (StringUtils.isBlank(value)) {
            return 0;
        }
        // Trimming and lower-casing let " 12PX " match the px suffix.
        String v = value.trim().toLowerCase();
        if (v.endsWith("px")) {
            v = v.substring(0, v.length() - 2).trim();
        }
        try {
            // The number is scaled by AppEnvironment.density and rounded, so "12.5px" at density 2
            // gives 25. Inputs such as "50%" or "auto" throw and end as 0.
            return Math.round(Float.parseFloat(v) * AppEnvironment.density);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Both colour parsers share one implementation, so CSS and plain colour strings are read the
     * same way.
     */
    public static int parseCssColor(String color) {
        return StringUtils.parseColor(color);
    }

    public static int parseColor(String color) {
        return StringUtils.parseColor(color);
    }

    public static void hideSoftKeyboard(Context context, View view) {
        if (context != null) {
            KeyboardHelper.getInstance(context).hideKeyboard(view);
        }
    }

    /**
     * Writes the text to the file, creating its folder; false when it cannot be written.
     */
    public static boolean writeString(String path, String content, boolean append) {
        // A null path or null content gives false without touching the file system, and any
        // exception while writing also becomes false.
        if (path == null || content == null) {
            return false;
        }
        try {
            return FileUtils.writeTextToPath(path, content, append);
        } catch (Exception e) {
            return false;
        }
    }

    public static void delete(File file) {
        // A null or missing file is skipped without error.
        if (file != null && file.exists()) {
            FileUtils.delete(file);
        }
    }

    /**
     * Deletes the files under the given one that were last modified before refTime.
     */
    public static void delete(File file, long refTime) {
        if (file != null && file.exists()) {
            FileUtils.deleteOlderThan(file, refTime);
        }
    }

    public static String getUUID() {
        // Gives a random (type 4) UUID in its 36-character hyphenated form.
        return UUID.randomUUID().toString();
    }

    public static String toSHA1(String text) {
        return Digests.sha1(text);
    }

    public static String formatDate(long time) {
        return DateUtils.formatDate(time);
    }
}
