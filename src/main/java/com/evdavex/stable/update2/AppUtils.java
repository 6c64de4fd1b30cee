/*
 * Static helpers for this package: decoding strings through ByteUtils, building storage and
 * crash-log paths, writing warnings to the Android log under the tag "api", and escaping text for
 * JSON string literals. The crash-log path is built on top of the storage path, so both follow the
 * same choice between legacy external storage and the app-specific directory.
 */
package com.evdavex.stable.update2;

import android.content.Context;
import android.util.Log;

import com.evdavex.stable.storage.StorageState;
import com.evdavex.stable.util.DeviceStorage;
import com.evdavex.stable.util2.ByteUtils;

import java.io.File;

public class AppUtils {

    private static final String TAG = "api";

    /**
     * Returns true if the given CharSequence is null or empty.
     *
     * @param cs the character sequence to check
     * @return true if null or empty
     */
    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    /**
     * Decodes the given string.
     */
    static String decodeString(String encoded) {
        // A null input is decoded as an empty string rather than failing; getBytes uses the
        // platform default charset, and so does the String constructor on the way back.
        if (encoded == null) encoded = "";
        return new String(decodeBytes(encoded.getBytes()));
    }

    /**
     * Decodes the given bytes.
     */
    static byte[] decodeBytes(byte[] input) {
        if (input == null) {
            throw new NullPointerException("decode byte can not be null");
        }
        // Only the non-null check is done here; the fixed second argument 2 is passed through to
        // ByteUtils unchanged.
        return ByteUtils.decodeBytes(input, 2);
    }

    /**
     * Get the base storage path for the app.
     */
    static String getStoragePath(Context context) {
        // The shared external path is used only when scoped storage is off and StorageState
        // reports storage available; otherwise the app-specific "fslegacy" directory is used, with
        // a separator appended so callers can concatenate relative paths.
        if (!DeviceStorage.isScopedStorage(context) && StorageState.isAvailable()) {
            return DeviceStorage.getExternalStoragePath();
        }
        return context.getExternalFilesDir("fslegacy").getAbsolutePath() + File.separator;
    }

    /**
     * Get the crash log file path.
     */
    static String getCrashLogPath(Context context) {
        // The relative suffix is appended directly, so it depends on getStoragePath ending with a
        // separator, as the app-specific branch guarantees.
        return getStoragePath(context) + "UZMap/log/crash/";
    }

    /**
     * Check if SD card is mounted.
     */
    static boolean isSdCardMounted() {
        // Compares the reported state with the literal "mounted" by string equality.
        return DeviceStorage.getExternalStorageState().equals("mounted");
    }

    public static final void logDebug(String msg) {
    }

    public static final void logInfo(String msg) {
    }

    public static final void logError(String msg) {
    }

    /**
     * Log warning message.
     */
    public static final void logWarning(String msg) {
        // Log.w rejects a null message, so null is logged as an empty string instead.
        if (msg == null) msg = "";
        Log.w(TAG, msg);
    }

    /**
     * Escape a string for use in JSON.
     */
    static synchronized String escapeJson(String input) {
        // Null or empty input is returned as is, so a null in gives a null out rather than an
        // empty string.
        if (AppUtils.isEmpty(input)) {
            return input;
        }
        StringBuilder sb = new StringBuilder();
        int len = input.length();
        for (int i = 0; i < len; i++) {
            char c = input.charAt(i);
            switch (c) {
                case '\b':
                    sb.append("\\b");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\"':
                // The four characters share one branch that prefixes a backslash, e.g. a/b becomes
                // a\/b and it's becomes it\'s.
                case '\'':
                case '/':
                case '\\':
                    sb.append('\\');
                    sb.append(c);
                    break;
                default:
                    if (c < ' ') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
                    break;
            }
        }
        return sb.toString();
    }
}
