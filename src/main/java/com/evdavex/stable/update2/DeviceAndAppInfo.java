/*
 * Holds one shared record of device and app facts for the report and update code. getInstance
 * builds it once, and requireInstance fetches it elsewhere but throws until that has happened. The
 * constructor records the device model, the application Context, the package name and the screen
 * metrics; the first getter that needs package or application info loads both. Many getters pass
 * straight through to the AppInfoProvider or to the AppLifecycle startup config, sometimes under a
 * different name. buildDeviceInfoJson assembles these values into the report payload.
 */
package com.evdavex.stable.update2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.evdavex.stable.appcontext.AppContext;
import com.evdavex.stable.device3.DeviceIdUtils;
import com.evdavex.stable.device3.OperatorInfo;
import com.evdavex.stable.util.DeviceInfo;
import com.evdavex.stable.prefs.Prefs;
import com.evdavex.stable.util2.StringUtils;
import com.evdavex.stable.web2.AppLifecycle;
import com.evdavex.stable.widget.WidgetPackageManager;

import org.json.JSONObject;

/**
 * 采集宿主 App 运行时上报所需的设备与应用信息。
 * 包信息在首次访问时加载并缓存，供 {@link com.evdavex.stable.v2.ReportManager} 等组件读取。
 */
public final class DeviceAndAppInfo {

    private static DeviceAndAppInfo mMAMStaticInfo;

    public String getConfigHost() {
        return AppLifecycle.requireInstance().getStartupConfig().configHost;
    }

    private ApplicationInfo mAppicationInfo;
    private PackageInfo mPackageInfo;

    private Context mContext;

    private String mPackageName;

    private DisplayMetrics mDisplayMetrics;

    private String mDeviceModel;

    private String mOSType = "android";

    private String mOSVersion = Build.VERSION.RELEASE;

    private AppInfoProvider mAppInfoProvider;

    /**
     * With an empty metaId, it looks up a default key decoded from a stored string, and falls back
     * to a second decoded key if the bundle lacks the first. Otherwise metaId is the key. A
     * missing value, or any exception such as a null metaData bundle, gives null.
     */
    public String getMetaData(String metaId) {
        try {
            ApplicationInfo appInfo = getApplicationInfo();
            Bundle bundle = appInfo.metaData;
            String key = "VERfQ0hBTk5FTF9JRA==";
            if (AppUtils.isEmpty(metaId)) {
                key = AppUtils.decodeString(key);
                if (!bundle.containsKey(key)) {
                    key = AppUtils.decodeString("QVBJQ0xPVURfQ0hBTk5FTA==");
                }
            } else {
                key = metaId;
            }
            Object object = bundle.get(key);
            if (object == null) {
                return null;
            }
            return object.toString();
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Failures are printed and swallowed, so the screen getters may later see zero sizes or a null
     * mDisplayMetrics.
     */
    private void init(Context context) {
        // Holding the application Context rather than the caller's keeps this long-lived singleton
        // from being tied to an Activity's lifetime.
        mContext = context.getApplicationContext();
        mPackageName = context.getPackageName();

        try {
            // 获取屏幕分辨率
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            mDisplayMetrics = new DisplayMetrics();
            // getRealMetrics, available from API 17, includes system decoration areas such as the
            // navigation bar; older versions fall back to getMetrics.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                windowManager.getDefaultDisplay().getRealMetrics(mDisplayMetrics);
            } else {
                windowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Later calls return the existing instance and ignore their arguments.
     */
    public static DeviceAndAppInfo getInstance(Context context, AppInfoProvider provider) {
        if (null == mMAMStaticInfo) {
            mMAMStaticInfo = new DeviceAndAppInfo(context, provider);
        }
        return mMAMStaticInfo;
    }

    private DeviceAndAppInfo(Context context, AppInfoProvider provider) {
        String model = Build.MODEL;
        mDeviceModel = AppUtils.isEmpty(model) ? "unknown" : model;
        mAppInfoProvider = provider;
        init(context);
    }

    private void loadPackageInfo() {
        String packageName = mContext.getPackageName();
        PackageManager packageManager = mContext.getPackageManager();
        try {
            // Both lookups use the same flag value. On failure the fields stay null, so the next
            // lazy getter call tries the load again.
            mPackageInfo = packageManager.getPackageInfo(packageName, 22656);
            mAppicationInfo = packageManager.getApplicationInfo(packageName, 22656);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getApiVersion() {
        return "v1";
    }

    public static DeviceAndAppInfo requireInstance() {
        if (mMAMStaticInfo == null) {
            throw new IllegalAccessError("DeviceAndAppInfo is not initialize");
        } else {
            return mMAMStaticInfo;
        }
    }

    public String getWidgetVersion() {
        return this.mAppInfoProvider.getWidgetVersion();
    }

    public final int getScreenWidth() {
        return mDisplayMetrics.widthPixels;
    }

    public boolean isSdkBuild() {
        return this.mAppInfoProvider.isSdkMode();
    }

    public boolean isNativeSdk() {
        return this.mAppInfoProvider.isNativeSdk();
    }

    /**
     * Reading and then storing appVersion in Prefs makes isNewVersion compare the current version
     * with the one seen by the previous call. A stored "1.0" with a current "1.1" gives true, and
     * a first call with nothing stored gives false. An exception stops the filling, and the fields
     * added so far are returned.
     */
    public JSONObject buildDeviceInfoJson() {
        JSONObject json = new JSONObject();
        try {
            Prefs pres = Prefs.getInstance();
            String oldVersion = pres.getString("appVersion", null);
            String newVersion = getAppVersionName();
            boolean isNewVersion;
            if (null == oldVersion) {
                // 只有首次启动才有空的情况
                isNewVersion = false;
            } else {
                isNewVersion = !newVersion.equals(oldVersion);
            }
            pres.putString("appVersion", newVersion);

            json.put("isNewVersion", isNewVersion);
            json.put("appVersion", newVersion);
            json.put("widgetVersion", getWidgetVersion());
            json.put("engineVersion", getEngineVersion());
            // getMetaData(null) reads the default channel key, and a fixed default name is used
            // when no value is found.
            String channel = getMetaData(null);
            json.put("channel", channel == null ? "apicloud" : channel);
            json.put("jailbroken", DeviceInfo.isRooted());
            json.put("model", getDeviceModel());
            String brand = Build.MANUFACTURER;
            // Only a manufacturer string equal to "|" is replaced with "unknown".
            json.put("manufacturer", "|".equals(brand) ? "unknown" : brand);
            String operator = OperatorInfo.getOperatorName();
            json.put("operator", operator == null ? "unknown" : operator);
            json.put("systemVersion", getOsVersion());
            json.put("systemType", getOsType());
            // Resolution is width*height in pixels, for example "1080*2340", and the two values
            // are also sent as separate fields.
            String resolution = getScreenWidth() + "*" + getScreenHeight();
            json.put("resolution", resolution);
            json.put("width", getScreenWidth());
            json.put("height", getScreenHeight());
            String connectType = OperatorInfo.getInstance().getNetworkType();
            json.put("connectedType", connectType != null ? connectType : "unknown");
            String deviceId = DeviceIdUtils.getDeviceId(AppContext.getContext());
            json.put("deviceId", deviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * All three conditions must hold: the startup config enables the feature, its deviceKey is
     * non-empty, and Prefs allows privacy updates.
     */
    public boolean isSmartUpdateEnabled() {
        return AppLifecycle.requireInstance().getStartupConfig().smartUpdateEnabled
                && !StringUtils.isEmpty(AppLifecycle.requireInstance().getStartupConfig().deviceKey)
                && Prefs.getInstance().isPrivacyUpdateEnabled();
    }

    public String getStatisticUrl() {
        return mAppInfoProvider.getStatisticUrl();
    }

    public String getIncpkgStatusUrl() {
        return mAppInfoProvider.getIncpkgStatusUrl();
    }

    public String getStartupUrl() {
        return mAppInfoProvider.getStartupUrl();
    }

    public boolean isReportEnabled() {
        return mAppInfoProvider.isReportEnabled();
    }

    public String getAppKey() {
        return AppLifecycle.requireInstance().getStartupConfig().appKey;
    }

    /**
     * Returns the provider's isDebug result, which AppLifecycleManager uses to gate its first-run
     * work.
     */
    public boolean isFirstRun() {
        return mAppInfoProvider.isDebug();
    }

    /**
     * True only when the app key is literally the string "true" and AppLifecycle reports that its
     * feature is disabled.
     */
    public boolean isAutoUpdateOn() {
        return StringUtils.isEqual("true", getAppKey()) && !AppLifecycle.requireInstance().isFeatureEnabled();
    }

    /**
     * Returns the provider's getAppId value, not its getBaseUrl.
     */
    public String getBaseUrl() {
        return mAppInfoProvider.getAppId();
    }

    public boolean isDevMode() {
        return mAppInfoProvider.isAutoUpdate();
    }

    public String getServerMode() {
        return mAppInfoProvider.getChannel();
    }


    public String getHost() {
        return getHostUrl();
    }

    public String getHostUrl() {
        return mAppInfoProvider.getHost();
    }

    public final String getAppName() {
        ApplicationInfo applicationInfo = getApplicationInfo();
        PackageManager packageManager = mContext.getPackageManager();
        return applicationInfo.loadLabel(packageManager).toString();
    }

    /**
     * For a native SDK build, the provider's app key is returned in place of the version name.
     * Package info is still read first, so a failed load throws a NullPointerException in either
     * case.
     */
    public final String getAppVersionName() {
        String versoinNameString = getPackageInfo().versionName;
        return mAppInfoProvider.isNativeSdk() ? mAppInfoProvider.getAppKey() : versoinNameString;
    }

    public final int getAppVersionCode() {
        return getPackageInfo().versionCode;
    }

    public final String getAppVersionNameRaw() {
        return getPackageInfo().versionName;
    }

    /**
     * Loads lazily and returns null when loading failed. getAppName, getEngineVersion and
     * getMetaData all dereference the result.
     */
    public final ApplicationInfo getApplicationInfo() {
        if (mAppicationInfo == null) {
            loadPackageInfo();
        }
        return mAppicationInfo;
    }

    public Context getContext() {
        return mContext;
    }

    public final DisplayMetrics getDisplayMetrics() {
        return mDisplayMetrics;
    }

    /**
     * Reads the uz_version meta-data entry, and returns "1.2.0" when there is no meta-data bundle
     * or no such entry.
     */
    public final String getEngineVersion() {
        ApplicationInfo applicationInfo = getApplicationInfo();
        String engienVersion = "1.2.0";
        Bundle bundle = applicationInfo.metaData;
        if (bundle != null) {
            engienVersion = bundle.getString("uz_version");
            if (engienVersion == null) {
                engienVersion = "1.2.0";
            }
        }
        return engienVersion;
    }

    public final int getScreenHeight() {
        return mDisplayMetrics.heightPixels;
    }

    public String getDeviceModel() {
        return mDeviceModel;
    }

    public final PackageInfo getPackageInfo() {
        if (null == mPackageInfo) {
            loadPackageInfo();
        }
        return mPackageInfo;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public final int getChannelId() {
        return WidgetPackageManager.getSubVersion();
    }

    /**
     * A version stored in Prefs takes precedence, and the startup config's deviceKey is used only
     * when that value is empty.
     */
    public final String getDeviceKey() {
        String devicekey = Prefs.getInstance().getPrivacyVersion();
        if (StringUtils.isEmpty(devicekey)) {
            devicekey = AppLifecycle.requireInstance().getStartupConfig().deviceKey;
        }
        return devicekey;
    }

    public String getOsType() {
        return mOSType;
    }

    public String getOsVersion() {
        return mOSVersion;
    }
}
