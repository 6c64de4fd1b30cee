/*
 * Holds the parameters of one permission dialog: its texts, request code, whether it can be
 * cancelled and the permissions to ask for. The apply-button label is fixed from the UI language
 * at construction time.
 */
package com.evdavex.stable.permission;

/**
 * Permission request parameter
 */
public class PermissionDialogInfo {
    final String title;
    final String message;
    final String description;
    final int requestCode;
    final boolean cancelable;
    final String[] permissions;
    public final String applyLabel;// 权限申请的按钮

    public PermissionDialogInfo(String title, String message, String description, int requestCode, boolean cancelable, String[] permissions) {
        this.title = title;
        this.message = message;
        this.description = description;
        this.requestCode = requestCode;
        this.cancelable = cancelable;
        this.permissions = permissions;
        this.applyLabel = PermissionStrings.getApplyLabel();
    }
}
