/*
 * Checks and requests runtime permissions across Android versions and routes the outcome back to
 * callers. The check methods decide each permission using target and device SDK, manifest
 * declaration, the notification special case and the Android 13 storage rule before asking
 * SelfPermissionCompat. A request either short-circuits with an all-granted result or goes through
 * PermissionRouter, and results return through onRequestPermissionsResult and, after a visit to
 * system settings, onActivityResult. A lazily created singleton holds the state shared between
 * these steps: one current PermissionRequester, the registered listeners and the
 * DeniedPermissionStore that remembers earlier denials.
 */
package com.evdavex.stable.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.evdavex.stable.compat.SelfPermissionCompat;
import com.evdavex.stable.util.PackageInfoReader;

import java.util.ArrayList;
import java.util.List;

public class PermissionManager {

    private PermissionRequester requester;
    /**
     * Static cache of the manifest's requested permissions. isDeclaredInManifest fills it on first
     * use and then reuses it.
     */
    static String[] requestedPermissions;

    /**
     * A permission stays marked here from its first recorded denial until onActivityResult sees it
     * granted.
     */
    private DeniedPermissionStore deniedStore = DeniedPermissionStore.getInstance();
    private List<PermissionListener> listeners = new ArrayList<PermissionListener>();

    //当前是否有定位权限
    public static boolean hasLocationPermission(Context context) {
        return hasPermissions(context, "android.permission.ACCESS_FINE_LOCATION");
    }

    //当前是否有相机权限
    public static boolean hasCameraPermission(Context context) {
        return hasPermissions(context, "android.permission.CAMERA");
    }

    //增加权限申请回调
    public void addListener(PermissionListener listener) {
        // A listener already in the list, compared by equals, is not added a second time.
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    /**
     * Unlike hasPermissions, this expands keys into their group permissions and returns a result
     * for each permission instead of stopping at the first denial. A permission missing from the
     * manifest counts as granted here. The results are built with PERMISSION_GRANTED (0) as the
     * request code, together with the caller's original names.
     */
    public static PermissionResults checkPermissions(Context context, List<String> permNames) {
        if (context == null) {
            throw new IllegalArgumentException("Can't check permissions for null context");
        }
        if (permNames == null || permNames.size() < 1) {
            throw new IllegalArgumentException("Can't check permissions for none perms");
        }

        int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
        String[] perms = PermissionGroup.toPermissionArray(permNames);
        int[] grantResults = new int[perms.length];
        for (int i = 0; i < grantResults.length; i++) {
            String perm = perms[i];
            if (isDeclaredInManifest(context, perm)) {
                int minSdk = PermissionGroup.getMinSdkFor(perm);
                // Example: an app targeting SDK 22 gets every declared permission reported
                // granted, and BLUETOOTH_SCAN (minSdk 31) on an SDK 30 device is granted too.
                if (targetSdkVersion < Build.VERSION_CODES.M || Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Build.VERSION.SDK_INT < minSdk) {
                    grantResults[i] = PackageManager.PERMISSION_GRANTED;
                } else if (perm.equals(PermissionGroup.NOTIFICATION.getPermissions().get(0))) {
                    grantResults[i] = NotificationPermission.areNotificationsEnabled(context)
                            ? PackageManager.PERMISSION_GRANTED :
                            PackageManager.PERMISSION_DENIED;
                } else if (isPermissionRestricted(targetSdkVersion, perm)) {
                    grantResults[i] = PackageManager.PERMISSION_GRANTED;
                } else {
                    grantResults[i] = SelfPermissionCompat.checkSelfPermission(context, perm);
                }
            } else {
                grantResults[i] = PackageManager.PERMISSION_GRANTED;
            }
        }
        return PermissionUtils.createResults(PackageManager.PERMISSION_GRANTED, perms, grantResults, permNames);
    }

    public static boolean isStoragePermission(String perm) {
        return PermissionGroup.STORAGE.containsPermission(perm);
    }


    /**
     * Returns true only when both the target SDK and the device are at 33 or above and the
     * permission is READ_ or WRITE_EXTERNAL_STORAGE; callers then count it as granted without
     * asking the system. Example: target 33 on an SDK 34 device with WRITE_EXTERNAL_STORAGE gives
     * true, and target 32 gives false.
     */
    public static boolean isPermissionRestricted(int targetSdkVersion, String perm) {
        return (targetSdkVersion < Build.VERSION_CODES.TIRAMISU) || Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                ? false
                : PermissionGroup.STORAGE.containsPermission(perm);
    }


    /**
     * The class lock makes concurrent first calls create a single instance.
     */
    public static PermissionManager getInstance() {
        synchronized (PermissionManager.class) {
            if (instance == null) {
                instance = new PermissionManager();
            }
        }
        return instance;
    }

    public static PermissionRequestBuilder requestPermission(Context paramContext,
                                                             String rationale) {
        // Returns a request builder whose label comes from the current UI language.
        return PermissionUtils.createRequestBuilder(paramContext, rationale, PermissionStrings.getPermsLabel());
    }

    //权限分组可能包含如，收发短信，读联系人，其一个分组中有多个权限
    public static List<String> getGroupPermissions(String permGrpName) {
        // Returns the group's own list, so a caller that modifies it changes the catalogue;
        // returns null when no group matches.
        PermissionGroup group = PermissionGroup.findByKeyOrPermission(permGrpName);
        if (group != null) {
            return group.getPermissions();
        }
        return null;
    }

    //手机是否有电话权限
    public static boolean hasPhoneStatePermission(Context context) {
        return hasPermissions(context, "android.permission.READ_PHONE_STATE");
    }

    public static boolean hasAudioPermission(Context context) {
        return hasPermissions(context, "android.permission.RECORD_AUDIO");
    }

    //权限是否已经有无
    public static boolean hasPermissions(Context context, String... permissions) {
        // All-or-nothing check that stops at the first missing permission. Arguments must be
        // permission strings, since keys are not expanded here. Unlike checkPermissions, a
        // permission missing from the manifest makes the result false. Below M (target or device)
        // everything counts as granted.
        if (context == null) {
            throw new IllegalArgumentException("Can't check permissions for null context");
        }
        if (permissions == null || permissions.length < 1) {
            throw new IllegalArgumentException("Can't check permissions for none perms");
        }

        int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
        if (targetSdkVersion < Build.VERSION_CODES.M || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String perm : permissions) {
            // An enabled notification setting settles this entry; otherwise the entry continues
            // through the normal checks.
            if (perm.equals(PermissionGroup.NOTIFICATION.getPermissions().get(0))) {
                if (NotificationPermission.areNotificationsEnabled(context)) {
                    continue;
                }
            }
            if (!isDeclaredInManifest(context, perm)) {
                return false;
            }
            if (isPermissionRestricted(targetSdkVersion, perm)) {
                continue;
            }
            if (SelfPermissionCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    //有无公共存储的权限
    public static boolean hasStoragePermissions(Context context) {
        return hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * The notification pseudo-permission always counts as declared. A null list from the package
     * info is not cached, so the next call reads it again.
     */
    private static boolean isDeclaredInManifest(Context context, String perm) {
        boolean isNotificationPermission = PermissionGroup.NOTIFICATION.getPermissions().get(0).equals(perm);
        if (isNotificationPermission) {
            return true;
        }

        if (requestedPermissions == null) {
            requestedPermissions = PackageInfoReader.get(context).getInfoHolder()
                    .getPackageInfo().requestedPermissions;
        }

        if (requestedPermissions == null) {
            return false;
        }
        for (String requestedPerm : requestedPermissions) {
            if (requestedPerm.equals(perm)) {
                return true;
            }
        }
        return false;
    }

    public static String describePermissions(List<String> permNames) {
        // The names are passed on as keys or permission strings and turned into group labels
        // inside the denied message.
        return getRationaleMessage(PermissionUtils.toArray(permNames));
    }

    public static String getRationaleMessage(String... permNames) {
        return PermissionStrings.getDeniedMessage(permNames);
    }


    //所有权限均已授权
    private static void notifyAllGranted(Object keysOrPerms, int requestCode,
                                         String[] permissions) {
        // Builds an all-granted array and sends it through onRequestPermissionsResult, so an
        // immediate grant reaches listeners and any requester the same way a system result does.
        // keysOrPerms goes in as a single vararg element and is used only when it is a
        // PermissionListener and no requester is set.
        int[] grantResults = new int[permissions.length];
        //authority all granted
        for (int i = 0; i < permissions.length; i++) {
            grantResults[i] = PackageManager.PERMISSION_GRANTED;
        }
        onRequestPermissionsResult(requestCode, permissions, grantResults, keysOrPerms);
    }


    //从设置界面退回后检查权限
    public static void onActivityResult(int targetActivityRequestCode, Intent data) {
        // The explanation dialog shown beside the system prompt is closed once a result is in.
        PermissionRouter.dismissRationale();
        // The method parameters are not read. Each entry saved through setHtml5Results is
        // rechecked with hasPermissions, and granted entries are cleared from the denied store.
        // needSettings is reset only when every entry is granted; the results are then delivered
        // and the requester is cleared.
        PermissionRequester requester = getInstance().requester;
        if (requester != null) {
            PermissionResults html5Results = requester.getHtml5Results();
            Activity topActivity = requester.getActivity();
            boolean allGranted = true;
            for (PermissionResults.Entry entry : html5Results.getEntries()) {
                entry.granted = hasPermissions(topActivity, entry.permission);
                if (!entry.granted) {
                    allGranted = false;
                } else {
                    getInstance().deniedStore.clearDenied(entry.permission);
                }
            }
            //如果全部授权通过了就置为false
            if (allGranted) {
                html5Results.setNeedSettings(false);
            }
            requester.onPermission(html5Results.requestCode, html5Results);
            getInstance().setCallback(null);
        }
    }

    //回调
    public static boolean onRequestPermissionsResult(final int requestCode,
                                                     String[] permissions, int[] grantResults,
                                                     Object... keyArrOrPermList) {
        // The permissions are split into granted and denied lists for the listeners, while
        // grantResults is also adjusted in place for the requester's results.
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            int minSdk = PermissionGroup.getMinSdkFor(permission);
            // Example: BLUETOOTH_SCAN (minSdk 31) on an SDK 30 device is forced to granted in the
            // array but put in neither list, so listeners do not hear of it.
            if (Build.VERSION.SDK_INT < minSdk) {
                grantResults[i] = PackageManager.PERMISSION_GRANTED;
            } else if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                denied.add(permission);
            }
        }
        // 通知所有的listeners
        getInstance().notifyListeners(requestCode, granted, denied);
        // Check for a registered requester.
        PermissionRequester requester = getInstance().requester;
        if (requester != null) {
            PermissionResults results = PermissionUtils.createResults(requestCode,
                    permissions, grantResults, requester.getRequestConstants());
            Activity activity = requester.getActivity();
            // Only permissions that PermissionRouter still finds denied for the activity are
            // counted as denied.
            List<String> deniedRequestPerms = getDeniedPermissions(activity, results.getDenied());
            // If any of these permissions was denied in an earlier request, the results are
            // flagged and kept on the requester. When the requester opts in, the settings screen
            // opens and the method returns without delivering, leaving delivery to
            // onActivityResult.
            if (getInstance().deniedStore.hasDenied(deniedRequestPerms)) {
                results.setNeedSettings(true);
                requester.setHtml5Results(results);
                //跳转到系统设置中
                if (requester.needPermissionSetting()) {
                    PermissionIntents.startSettings(activity, 30102);
                    return true;
                }
            }
            PermissionRouter.dismissRationale();
            // Recording happens after the hasDenied test, so a first denial is only stored and the
            // next denial of the same permission takes the settings path. Example: CAMERA denied
            // once is marked; denied again, hasDenied is true.
            getInstance().deniedStore.markDenied(deniedRequestPerms);
            requester.onPermission(requestCode, results);
            // Clearing the requester means only one request is served at a time, and later results
            // with no requester take the listener branch below.
            getInstance().setCallback(null);
            return true;
        } else {
            PermissionRouter.dismissRationale();
            // With no requester, any PermissionListener passed in the varargs is called directly,
            // and false tells the caller that no requester handled the result.
            for (Object obj : keyArrOrPermList) {
                if (obj instanceof PermissionListener) {
                    if (!granted.isEmpty()) {
                        ((PermissionListener) obj).onPermissionsGranted(requestCode, granted);
                    }
                    if (!denied.isEmpty()) {
                        ((PermissionListener) obj).onPermissionsDenied(requestCode, denied);
                    }
                }
            }
            return false;
        }
    }

    /**
     * Each listener gets a granted call and a denied call only for non-empty lists, so a mixed
     * result triggers both.
     */
    private void notifyListeners(int requestCode, List<String> grantPerms,
                                 List<String> denyPerms) {
        for (PermissionListener listener : listeners) {
            if (!grantPerms.isEmpty()) {
                listener.onPermissionsGranted(requestCode, grantPerms);
            }
            if (!denyPerms.isEmpty()) {
                listener.onPermissionsDenied(requestCode, denyPerms);
            }
        }
    }

    public static void requestPermissions(Activity activity, String rationale,
                                          int requestCode, List<String> permNames) {
        if (permNames == null || permNames.size() < 1) {
            throw new IllegalArgumentException("Can't check permissions for none perms");
        }
        // The request is always cancelable and carries the caller's rationale.
        PermissionRequest request = new PermissionRequest.Builder(activity,
                requestCode, PermissionUtils.toArray(permNames))
                .setRationale(rationale)
                .setCancelable(true)
                .build();
        request(request);
    }

    //权限申请
    public static void request(PermissionRequest request) {
        // When everything is already granted, no dialog is shown; the activity is passed as
        // keysOrPerms, so only an activity that implements PermissionListener gets the direct
        // callback.
        if (hasPermissions(request.getHelper().getActivity(), request.getPermissions())) {
            notifyAllGranted(request.getHelper().getActivity(), request.getRequestCode(), request.getPermissions());
        } else {
            request.getHelper().requestPermissions(request.getRationale(), request.getPositiveLabel(), request.getNegativeLabel(),
                    request.getRequestCode(), request.isCancelable(), request.getPermissions());
        }
    }


    public static void startRequest(PermissionRequestParams params,
                                    PermissionRequester requestCallBack) {
        // The requester is set before the check, so even the immediate all-granted path delivers
        // through it; any earlier requester is replaced.
        getInstance().setCallback(requestCallBack);

        String[] permissions = params.getPermissionArray();
        int targetActivityRequestCode = params.getRequestCode();
        if (hasPermissions(requestCallBack.getActivity(), permissions)) {
            notifyAllGranted(requestCallBack, targetActivityRequestCode, permissions);
        } else {
            PermissionRouter router = PermissionRouter.with(requestCallBack.getActivity());
            router.requestPermissions(targetActivityRequestCode, permissions, params);
        }
    }

    public void setCallback(PermissionRequester requestCallBack) {
        this.requester = requestCallBack;
    }

    public static List<String> getDeniedPermissions(Activity activity, List<String> perms) {
        // Delegates to PermissionRouter bound to the given activity.
        PermissionRouter router = PermissionRouter
                .with(activity);
        return router.findDenied(perms);
    }

    private PermissionManager() {
    }

    private static PermissionManager instance;
}
