/*
 * Base class a caller extends to receive one request's outcome: it supplies the activity, receives
 * the results and decides whether repeated denials open system settings. It keeps the request
 * constants used to build results and the last results held while the user is in settings.
 */
package com.evdavex.stable.permission;

import android.app.Activity;

import java.util.List;

/**
 *                权限请求回调接口
 */
public abstract class PermissionRequester {

    private PermissionResults mLastResults;
    private final List<String> mRequestConstants;

    public PermissionResults getHtml5Results() {
        return mLastResults;
    }

    public void setHtml5Results(PermissionResults results) {
        mLastResults = results;
    }

    public List<String> getRequestConstants() {
        return mRequestConstants;
    }

    public PermissionRequester(List<String> requestConstants) {
        mRequestConstants = requestConstants;
    }

    public abstract Activity getActivity();

    public abstract void onPermission(int requestCode, PermissionResults results);

    //统一是否进系统设置权限
    public abstract boolean needPermissionSetting();
}
