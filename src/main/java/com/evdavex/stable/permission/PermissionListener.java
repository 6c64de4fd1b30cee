/*
 * Receives the outcome of a permission request by request code, along with the permissions
 * involved.
 */
package com.evdavex.stable.permission;

import java.util.List;

public interface PermissionListener {
    void onPermissionsGranted(int requestCode, List<String> perms);

    void onPermissionsDenied(int requestCode, List<String> perms);
}
