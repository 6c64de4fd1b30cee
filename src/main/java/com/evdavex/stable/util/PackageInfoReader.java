/*
 * Lazily creates one PackageInfoReader per process from whichever context first calls get;
 * contexts passed later are ignored. getInstance uses AppContext's context. The app name and
 * version name are read through the single PackageInfoHolder.
 */
package com.evdavex.stable.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.evdavex.stable.appcontext.AppContext;

/**
 * One package-info holder for the application, created on first use.
 */
public final class PackageInfoReader {
    private static PackageInfoReader instance;
    private final Context context;
    private final PackageInfoHolder holder;

    private PackageInfoReader(Context context) {
        this.context = context.getApplicationContext();
        this.holder = new PackageInfoHolder(context);
    }

    public static synchronized PackageInfoReader get(Context context) {
        if (instance == null) {
            instance = new PackageInfoReader(context);
        }
        return instance;
    }

    public static PackageInfoReader getInstance() {
        return get(AppContext.getContext());
    }

    public PackageInfoHolder getInfoHolder() {
        return holder;
    }

    public String getAppName() {
        ApplicationInfo info = holder.getApplicationInfo();
        // Falls back to the context's own ApplicationInfo when the holder could not load one, so a
        // label is still loaded.
        if (info == null) {
            info = context.getApplicationInfo();
        }
        return String.valueOf(info.loadLabel(context.getPackageManager()));
    }

    public String getVersionName() {
        PackageInfo info = holder.getPackageInfo();
        // Null when the package info could not be loaded.
        return info != null ? info.versionName : null;
    }
}
