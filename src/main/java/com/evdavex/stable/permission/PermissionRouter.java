/*
 * Routes permission requests for one activity. The notification pseudo-permission is split out and
 * handled through notification settings, while the remaining permissions go to the system request.
 * When the request's params need it, the shared rows dialog is also posted to the main thread,
 * listing a title and description per permission. The overload that takes message and button texts
 * shows a confirm dialog first, whose buttons RationaleClickListener handles.
 */
package com.evdavex.stable.permission;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.evdavex.stable.dialog.ConfirmDialog;
import com.evdavex.stable.util.LayoutDirection;
import com.evdavex.stable.util2.StringCollector;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class PermissionRouter {
    /**
     * Static, so one dialog is shared by every router. It is created lazily by
     * showPermissionDialog and cleared only by removeRows(null), and later requests add rows to
     * the same instance while it lives.
     */
    private static RationaleDialog dialog;
    private Activity activity;

    public static void dismissRationale() {
        removeRows((String[]) null);
    }

    public final Activity getActivity() {
        return this.activity;
    }

    /**
     * Example: {CAMERA, OP_POST_NOTIFICATION} sends only CAMERA to the system request, then opens
     * notification settings if notifications are off.
     */
    public final void requestPermissions(final int requestCode, final String[] permissions, final PermissionRequestParams permissionRequestParams) {
        StringCollector stringCollector = new StringCollector(permissions.length);
        String notificationOp = null;
        for (String permission : permissions) {
            if (!"OP_POST_NOTIFICATION".equals(permission)) {
                stringCollector.add(permission);
            } else {
                notificationOp = permission;
            }
        }
        String[] runtimePermissions = stringCollector.toArray();
        // Posting to the main looper keeps dialog creation on the UI thread. When this method is
        // called on that thread, the dialog is built after the method returns, so the system
        // request is issued first.
        if (permissionRequestParams != null && permissionRequestParams.needsDialog()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    PermissionRouter.showPermissionDialog(PermissionRouter.this.getActivity(), permissionRequestParams);
                }
            });
        }
        String requestedNotification = notificationOp;
        if (runtimePermissions != null && runtimePermissions.length > 0) {
            LayoutDirection.requestPermissions(getActivity(), runtimePermissions, requestCode);
        }
        // Notification access is not a runtime permission; it is granted in the system settings
        if (requestedNotification != null && !NotificationPermission.areNotificationsEnabled(getActivity())) {
            NotificationPermission.openNotificationSettings(getActivity());
        }
    }

    /**
     * Identical to requestPermissions; no state here tells a retry apart from a first request.
     */
    public final void retryPermissions(int requestCode, String[] permissions, PermissionRequestParams permissionRequestParams) {
        requestPermissions(requestCode, permissions, permissionRequestParams);
    }

    public static PermissionRouter with(Activity activity) {
        return new PermissionRouter(activity);
    }

    private boolean anyGranted(String... permissions) {
        for (String permission : permissions) {
            if (isGranted(permission)) {
                return true;
            }
        }
        return false;
    }

    public final boolean isDenied(String permission) {
        return !isGranted(permission);
    }

    public final boolean isGranted(String permission) {
        if ("OP_POST_NOTIFICATION".equals(permission)) {
            return NotificationPermission.areNotificationsEnabled(getActivity());
        }
        return LayoutDirection.hasPermission(getActivity(), permission);
    }

    /**
     * A null array dismisses the dialog and drops the reference; otherwise only the named rows are
     * removed and the dialog stays open. Nothing happens when no dialog exists.
     */
    public static void removeRows(String... permissions) {
        if (dialog != null) {
            if (permissions == null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = null;
                return;
            }
            for (String permission : permissions) {
                dialog.removeEntry(permission);
            }
        }
    }

    /**
     * Both buttons share one RationaleClickListener, which gets the activity's own listeners if it
     * implements them and null otherwise. The dialog is always non-cancelable; the cancelable
     * argument only steers how clicks are handled.
     */
    public final void showRationale(String message, String positive, String negative, int requestCode,
            boolean cancelable, String... permissions) {
        Activity activity = this.activity;
        PermissionListener permissionListener = activity instanceof PermissionListener ? (PermissionListener) activity : null;
        PermissionActionListener permissionActionListener = null;
        if (activity instanceof PermissionActionListener) {
            permissionActionListener = (PermissionActionListener) activity;
        }
        PermissionDialogInfo permissionDialogInfo = new PermissionDialogInfo(positive, negative, message,
                requestCode, cancelable, permissions);
        RationaleClickListener rationaleClickListener = new RationaleClickListener(activity, permissionDialogInfo,
                permissionListener, permissionActionListener);
        ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(activity);
        builder.setTitle(permissionDialogInfo.applyLabel);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton(positive, rationaleClickListener);
        builder.setNegativeButton(negative, rationaleClickListener);
        builder.create().show();
    }

    /**
     * If cancelable is set, or any of the permissions is already granted, the rationale is shown
     * first. Otherwise the system request goes out at once with null params, so no rows dialog
     * appears.
     */
    public final void requestPermissions(String message, String positive, String negative, int requestCode, boolean cancelable,
            String... permissions) {
        if (cancelable) {
            showRationale(message, positive, negative, requestCode, cancelable, permissions);
        } else if (anyGranted(permissions)) {
            showRationale(message, positive, negative, requestCode, cancelable, permissions);
        } else {
            requestPermissions(requestCode, permissions, null);
        }
    }

    /**
     * Creates and shows a Dialog, so it has to run on the UI thread, which is why
     * requestPermissions posts it there.
     */
    public static void showPermissionDialog(Activity activity, PermissionRequestParams permissionRequestParams) {
        if (dialog == null) {
            dialog = new RationaleDialog(activity);
        }
        PermissionRequestBuilder entry;
        Map<String, PermissionRequestBuilder> entries = permissionRequestParams.getEntries();
        for (String permission : permissionRequestParams.getPermissionArray()) {
            // Forced requests ignore custom entries and always use system texts, and a permission
            // without an entry gets them too. A permission the package manager cannot describe
            // yields an incomplete builder, which addEntry drops.
            if (permissionRequestParams.isForced() || (entry = entries.get(permission)) == null) {
                entry = PermissionUtils.createRequestBuilder(activity, permission, null);
            }
            dialog.addEntry(entry);
        }
        // The dialog is shown only once it has a row; a dialog that is already visible just gains
        // the new rows.
        if (!dialog.isShowing() && dialog.hasEntries()) {
            dialog.show();
        }
    }

    /**
     * Keeps input order, and the notification marker is checked against notification settings
     * rather than the runtime grant.
     */
    public final List<String> findDenied(List<String> permissions) {
        ArrayList denied = new ArrayList();
        for (String permission : permissions) {
            if (isDenied(permission)) {
                denied.add(permission);
            }
        }
        return denied;
    }

    public PermissionRouter(Activity activity) {
        this.activity = activity;
    }
}
