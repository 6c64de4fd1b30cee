package com.evdavex.stable.compat;

import android.content.Context;
import android.content.pm.PackageManager;

import com.evdavex.stable.util.LayoutDirection;

/**
 * Whether this process holds a permission, as PackageManager.PERMISSION_GRANTED or _DENIED.
 */
public final class SelfPermissionCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return LayoutDirection.hasPermission(context, permission)
                ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
    }
}
