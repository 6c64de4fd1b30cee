/*
 * Handles both buttons of the confirm dialog built by PermissionRouter.showRationale. In
 * cancelable mode the positive button starts the activity from
 * PermissionIntents.getSettingsIntent. Otherwise the positive button calls onAccepted and
 * re-issues the system request through a new router. The negative button calls onRejected and, in
 * non-cancelable mode, reports every permission as denied to the PermissionListener.
 */
package com.evdavex.stable.permission;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

public class RationaleClickListener implements DialogInterface.OnClickListener {
    private Context context;
    private PermissionDialogInfo info;
    private PermissionListener callback;
    private PermissionActionListener listener;

    public RationaleClickListener(Context context, PermissionDialogInfo permissionDialogInfo, PermissionListener permissionListener,
            PermissionActionListener permissionActionListener) {
        this.context = context;
        this.info = permissionDialogInfo;
        this.callback = permissionListener;
        this.listener = permissionActionListener;
    }

    private void notifyCallback() {
        if (this.callback != null) {
            PermissionDialogInfo permissionDialogInfo = this.info;
            this.callback.onPermissionsDenied(permissionDialogInfo.requestCode,
                    PermissionUtils.asList(permissionDialogInfo.permissions));
        }
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        int requestCode = this.info.requestCode;
        // -1 is DialogInterface.BUTTON_POSITIVE; any other value takes the negative path.
        if (which == -1) {
            if (this.info.cancelable) {
                // 30102 is the request code the host activity receives in onActivityResult, and no
                // listener is notified on this path.
                Context hostContext = this.context;
                ((Activity) hostContext).startActivityForResult(PermissionIntents.getSettingsIntent(hostContext),
                        30102);
                return;
            }
            String[] permissions = this.info.permissions;
            if (this.listener != null) {
                this.listener.onAccepted(requestCode);
            }
            Context host = this.context;
            if (host instanceof Activity) {
                // Passes null params, so no rows dialog accompanies this repeated request.
                PermissionRouter.with((Activity) host).requestPermissions(requestCode, permissions, null);
                return;
            }
            throw new RuntimeException("Host must be an Activity!");
        } else if (this.listener != null) {
            this.listener.onRejected(requestCode);
        }
        // Reached only on the negative button. In non-cancelable mode the permissions are reported
        // as denied.
        if (!this.info.cancelable) {
            notifyCallback();
        }
    }
}
