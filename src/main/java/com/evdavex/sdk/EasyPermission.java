/*
 * Static helpers that route runtime permission checks, requests and result callbacks through
 * PermissionManager. requestPermissions builds a request under code 30103 and starts it with a
 * requester that maps the outcome onto a PermissionCallback. startPermissionSettings opens the
 * settings page under code 30102. The host activity must forward its onActivityResult and
 * onRequestPermissionsResult calls here, or the manager never sees the results.
 */
package com.evdavex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evdavex.stable.permission.PermissionIntents;
import com.evdavex.stable.permission.PermissionManager;
import com.evdavex.stable.permission.PermissionRequestParams;
import com.evdavex.stable.permission.PermissionRequester;
import com.evdavex.stable.permission.PermissionResults;
import com.evdavex.stable.util.ActivityUtils;

import java.util.List;

/**
 * Description : 权限委托
 */
public class EasyPermission {


    /**
     * 判断是否包含权限
     */
    public static boolean hasPermissions(Context context, String[] permissions){
        return PermissionManager.hasPermissions(context,permissions);
    }

    /**
     * 是否处理了权限页面的返回
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data){
        // Only the code used by startPermissionSettings is consumed; any other code returns false
        // so the caller can handle it.
        if (requestCode == 30102) {
            PermissionManager.onActivityResult(resultCode,data);
            return true;
        }
        return false;
    }

    /**
     * 触发权限回调
     */
    public static boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object... args) {
        // The manager's answer is returned unchanged, and args are passed through as given.
        return PermissionManager.onRequestPermissionsResult(requestCode, permissions,grantResults, args);
    }

    /**
     * 打开权限设置
     */
    public static void startPermissionSettings(Activity activity){
        // 30102 must stay equal to the code checked in onActivityResult, or the return from
        // settings is not routed back.
        PermissionIntents.startSettings(activity,30102);
    }

    /**
     * 触发权限申请 会显示权限弹窗
     */
    public static void requestPermissions(Activity activity, final String[] permissions, final PermissionCallback callback){
        //请求prams 初始化
        PermissionRequestParams requestParams = new PermissionRequestParams(30103);
        // A null array throws NullPointerException here; an empty array starts a request with no
        // permissions.
        for (String permission : permissions) {
            requestParams.addPermission(permission);
        }
        requestParams.setNeedSettings(true);

        // The requester holds the requested names, so the results carry one entry for each.
        PermissionManager.startRequest(requestParams, new PermissionRequester(requestParams.getPermissions()){
            @Override public boolean needPermissionSetting() {//拒绝了不跳转权限授权页面
                return  false;
            }

            @Override
            public void onPermission(int requestCode, PermissionResults result) {
                // With no callback the results are dropped, but the request still runs.
                if (callback == null) {
                    return;
                }

                // 全选中
                if(result.isAllGranted()){
                    callback.onReault(true);
                    return;
                }

                // 只要请问 有一个拒绝了
                if(result.hasDenied()){
                    callback.onReault(false);
                    if (result.isNeverAskAgain()) {
                        callback.onNeverAskAgain();
                    }
                    return;
                }

                // The granted and denied lists are reached only when neither branch above
                // returned, and onReault is not called on this path.
                List<String> grantedList = result.getGranted();
                if(grantedList.size() > 0){
                    callback.onGranted(grantedList);
                }

                List<String> deniedList = result.getDenied();
                if(deniedList.size() > 0){
                    callback.onDenied(deniedList);
                }

            }

            @Override
            public Activity getActivity() {
                // The activity captured at request time is resolved again each time the requester
                // asks for it.
                return  ActivityUtils.getActivity(activity);
            }
        });



    }


    /**
     * 权限回调
     *
     */
    public abstract static class PermissionCallback {

        /**
         * Only this callback is required; the others default to doing nothing.
         */
        public abstract void onReault(boolean granted);

        public void onDenied(List<String> deniedList) {
        }

        public void onGranted(List<String> grantedList) {
        }

        public void onNeverAskAgain() {
        }
    }

}
