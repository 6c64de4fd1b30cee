/*
 * Wraps two platform permission calls: requesting permissions from an activity, which is skipped
 * below API 23, and checking whether the current process holds a permission.
 */
package com.evdavex.stable.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

/**
 * Runtime permission calls of the platform, for the levels that have them.
 */
public final class LayoutDirection {

    /**
     * Below API 23 permissions are granted at install, so nothing is asked.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
        }
    }

    public static boolean hasPermission(Context context, String permission) {
        // Checks against this process's pid and uid, a call that exists on every API level; only
        // PERMISSION_GRANTED yields true.
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }
}
