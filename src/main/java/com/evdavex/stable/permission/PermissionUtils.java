/*
 * Helpers for the permission flow: turning lists into arrays, building a PermissionResults from a
 * system grant callback, and reading a permission's label and description from the package manager
 * for the rationale rows.
 */
package com.evdavex.stable.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

final class PermissionUtils {
    static final String[] EMPTY = new String[0];

    /**
     * Copies by index; a null list returns the shared empty array rather than null.
     */
    public static final String[] toArray(List<String> list) {
        if (list == null) {
            return EMPTY;
        }
        String[] array = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            array[i] = list.get(i);
        }
        return array;
    }

    /**
     * Produces one entry per group key that PermissionGroup resolves, skipping unknown keys. Each
     * member permission is looked up in permissions, and the grantResults value at that index
     * counts as granted only if it is 0. Example: a group of READ and WRITE with results {0, -1}
     * stops at WRITE and records WRITE as denied. A member that was not requested also denies its
     * group, and a group with no members is recorded as granted with an empty permission name.
     */
    static final PermissionResults createResults(int requestCode, String[] permissions,
            int[] grantResults, List<String> groups) {
        PermissionResults permissionResults = new PermissionResults();
        for (String groupKey : groups) {
            PermissionGroup group = PermissionGroup.findByKeyOrPermission(groupKey);
            if (group != null) {
                String permission = "";
                Iterator<String> it = group.getPermissions().iterator();
                boolean granted = true;
                // A group counts as granted only if every permission in it was granted
                while (true) {
                    if (it.hasNext()) {
                        permission = it.next();
                        int index = indexOf(permission, permissions);
                        if (index < 0 || grantResults[index] != 0) {
                            granted = false;
                        } else {
                            granted = true;
                        }
                        if (!granted) {
                            break;
                        }
                    } else {
                        break;
                    }
                }
                permissionResults.addResult(permission, granted, groupKey);
            }
        }
        permissionResults.requestCode = requestCode;
        return permissionResults;
    }

    @SafeVarargs
    public static final <T> List<T> asList(T... items) {
        return Arrays.asList(items);
    }

    /**
     * Linear scan using equals, returning -1 when the permission is absent; the array must hold no
     * null elements.
     */
    private static int indexOf(String permission, String[] permissions) {
        int length = permissions.length;
        for (int i = 0; i < length; i++) {
            if (permissions[i].equals(permission)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The title is the permission's label followed by the suffix, or by
     * PermissionStrings.getStatementsTitle() when the suffix is null. Any exception, such as an
     * unknown permission or a missing resource, leaves both texts null, which makes the builder
     * incomplete.
     */
    static PermissionRequestBuilder createRequestBuilder(Context context, String permission, String suffix) {
        String title;
        String description;
        try {
            PermissionInfo permissionInfo = context.getPackageManager().getPermissionInfo(permission, PackageManager.GET_META_DATA);
            String label = context.getResources().getString(permissionInfo.labelRes);
            description = context.getResources().getString(permissionInfo.descriptionRes);
            String titleSuffix = suffix == null ? PermissionStrings.getStatementsTitle() : suffix;
            title = label != null ? label + titleSuffix : label;
        } catch (Exception e) {
            title = null;
            description = null;
        }
        return new PermissionRequestBuilder(permission, title, description);
    }
}
