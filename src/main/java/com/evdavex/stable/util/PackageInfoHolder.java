/*
 * Keeps the application context and results computed once in the constructor: whether the package
 * name equals either of two constant names, and whether the app is debuggable. PackageInfo and
 * ApplicationInfo are loaded lazily and together from PackageManager on first request; getConfig
 * reads meta-data values through the ApplicationInfo. Loading is unsynchronized and is retried
 * whenever a stored result is still null.
 */
package com.evdavex.stable.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.evdavex.stable.util2.StringUtils;

public class PackageInfoHolder {

    private Context context;
    private PackageInfo packageInfo;
    private ApplicationInfo applicationInfo;
    private boolean isKnownAppPackage = false;
    private boolean isPartnerPackage = false;
    private boolean isDebuggable = false;

    /**
     * Both are compared with the package name in init. isInstalled is true when either one
     * matches, and isUpdated only when the second matches.
     */
    static final String trustedPackageOne = StringUtils.decode("");
    static final String trustedPackageTwo = StringUtils.decode("");

    public final ApplicationInfo getApplicationInfo() {
        if (applicationInfo == null) {
            loadPackageInfo();
        }
        return applicationInfo;
    }

    public String getConfig(String name) {
        String value = null;
        try {
            // An empty name looks up a fixed default key instead. A missing meta-data bundle or a
            // failed load throws inside the try, and the result is null.
            Object key = getApplicationInfo().metaData.get(StringUtils.isEmpty(name) ? StringUtils.decode("") : name);
            if (key != null) {
                value = key.toString();
            }
        } catch (Exception e) {

        }
        return value;
    }

    private void init(Context context) {
        this.context = context;
        String packageName = context.getPackageName();
        isKnownAppPackage = trustedPackageOne.equals(packageName);
        isPartnerPackage = trustedPackageTwo.equals(packageName);
        isDebuggable = (this.context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

    }

    public PackageInfoHolder(Context context) {
        // Only the application context is kept, so holding this object does not retain an
        // activity.
        init(context.getApplicationContext());
    }

    private void loadPackageInfo() {
        String packageName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        try {
            // Both are fetched with the same flag set. On failure the fields stay null, and the
            // next getter call tries again.
            packageInfo = pm.getPackageInfo(packageName, 22656);
            applicationInfo = pm.getApplicationInfo(packageName, 22656);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final PackageInfo getPackageInfo() {
        if (packageInfo == null) {
            loadPackageInfo();
        }
        return packageInfo;
    }

    public final boolean isInstalled() {
        return isKnownAppPackage || isPartnerPackage;
    }

    public boolean isDebuggable() {
        return isDebuggable;
    }
    public final boolean isUpdated() {
        return isPartnerPackage;
    }

}
