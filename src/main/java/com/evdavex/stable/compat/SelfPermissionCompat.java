package com.evdavex.stable.compat;

import android.content.Context;
import android.os.Process;

/**
 * Whether this process holds a permission, as PackageManager.PERMISSION_GRANTED or _DENIED.
 */
public final class SelfPermissionCompat {
    public static int checkSelfPermission(Context context, String permission) {
        if (permission == null) {
            throw new IllegalArgumentException("permission is null");
        }
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
