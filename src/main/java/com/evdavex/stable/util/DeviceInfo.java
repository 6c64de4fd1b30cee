/*
 * Static helpers that report facts about the running device. Hidden system properties are read by
 * reflection on android.os.SystemProperties, and a vendor build class is also queried
 * reflectively. Any reflection failure falls back to an empty string, false or 0 rather than
 * throwing. getDeviceType() classifies the device first by screen size and then by UiModeManager
 * mode type. isRooted() probes a fixed list of su paths once and caches the answer for later
 * calls, including those made through isDebuggable().
 */
package com.evdavex.stable.util;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.evdavex.stable.appcontext.AppContext;
import com.evdavex.stable.util2.ReflectUtil;
import com.evdavex.stable.util2.StringUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Properties;

public  final class DeviceInfo {
    /**
     * Evaluated once at class load from the build fingerprint.
     */
    public static boolean isEngBuild = Build.FINGERPRINT.contains(":eng/");
    public static final int sdkVersion = Build.VERSION.SDK_INT;

    /**
     * Each constant carries a lowercase label, exposed through getLabel().
     */
    public  static enum DeviceType {
        PHONE("phone"),
        PAD("pad"),
        DESK("desk"),
        CAR("car"),
        TV("tv"),
        WATCH("watch"),
        APPLIANCE("appliance"),
        VRHEADSET("vrheadset");

        private final String label;

        DeviceType(String label) {
            this.label = label;
        }

        public final String getLabel() {
            return label;
        }
    }

    /**
     * @return the value of the system property hw_sc.build.platform.version, otherwise an empty string returned.
     */
    public static final String getPlatformVersion() {
        // Obtain SystemProperties object via reflection.
        String version = "";
        try {
            // SystemProperties is not public API, so it is loaded and invoked by name.
            Class systemProperties = ReflectUtil.loadClass("android.os.SystemProperties");
            Method method = systemProperties.getDeclaredMethod("get", new Class[] {String.class});
            // The class object is passed as the receiver. For a static method the receiver is
            // ignored by reflection.
            version =
                    (String) method.invoke(systemProperties, new Object[] {"hw_sc.build.platform.version"});
        } catch (Exception e) {
        }

        // A blank result, or one left unset because of an exception, comes back as an empty
        // string.
        return StringUtils.isBlank(version) ? "" : version;
    }

    /**
     * @return true if the OS brand reported by com.huawei.system.BuildEx is "harmony".
     */
    public static final boolean isHarmonyOs() {
        try {
            boolean isHarmony = false;
            // A missing class, a missing method, or any other exception makes this return false.
            Class buildEx = ReflectUtil.loadClass("com.huawei.system.BuildEx");
            Method method = buildEx.getMethod("getOsBrand");
            isHarmony = "harmony".equals(method.invoke(buildEx));
            return isHarmony;
        } catch (Exception e) {
            return false;
        }
    }
    /**
     * Returns an empty string on a null value or any reflection failure. Callers can therefore
     * call length() on the result without a null check.
     */
    private static String systemProperty(String key) {
        try {
            Method method = ReflectUtil.loadClass("android.os.SystemProperties").getDeclaredMethod("get", String.class);
            String value = (String) method.invoke(null, key);
            return value != null ? value : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isXiaomi() {
        // True if either the manufacturer name matches (case-insensitive) or the vendor UI version
        // property is non-empty.
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER) || systemProperty("ro.miui.ui.version.name").length() > 0;
    }

    public static boolean isMeizu() {
        // Build.DISPLAY is null-checked before lowercasing, and the match is a substring test.
        return "meizu".equalsIgnoreCase(Build.MANUFACTURER)
                || (Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme"));
    }

    /**
     * The MIUI version number, e.g. 12 for "V12"; 0 when not MIUI.
     */
    public static int getMiuiVersion() {
        try {
            // Non-digits are stripped before parsing. Example: "V12" gives "12", which gives 12.
            // An absent property gives "", which throws NumberFormatException and yields 0.
            // "V12.5" would give 125.
            return Integer.parseInt(systemProperty("ro.miui.ui.version.name").replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Checked in order. The first path that exists stops the scan.
     */
    private static String[] SU_PATHS = {
            "/system/app/Superuser.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/su/bin/su"
    };
    /**
     * Null means not yet checked. After the first isRooted() call, the value stays fixed for the
     * life of the process.
     */
    private static Boolean rootCache =null;
    /**
     * @return true if the display of the user device is large display.
     */
    public static boolean isLargeScreen(Context context) {
        // Masks out the screen-size bits. Only LARGE (3) and XLARGE (4) pass, since SMALL is 1 and
        // NORMAL is 2.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isDebuggable() {
        // A userdebug fingerprint short-circuits. Otherwise this runs, or reuses, the cached root
        // probe.
        return Build.FINGERPRINT.contains(":userdebug/")||isRooted();
    }

    /**
     * Get the device type.
     *
     * @return DeviceType
     */
    public static DeviceType getDeviceType() {
        Context appContext = AppContext.getContext();

        // Screen size is checked first, so any large-screen device is reported as PAD whatever its
        // UI mode.
        if (isLargeScreen(appContext)) {
            return DeviceType.PAD;
        }
        // UiModeManager is consulted only on API 13 and above. A null manager defaults to PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            UiModeManager uiModeManager = ContextUtils.getUiModeManager(appContext);
            if (uiModeManager == null) {
                return DeviceType.PHONE;
            }

            // Mode types not listed here, such as undefined, fall out of the switch and end as
            // PHONE.
            switch (uiModeManager.getCurrentModeType()) {
                case Configuration.UI_MODE_TYPE_NORMAL:
                    return DeviceType.PHONE;
                case Configuration.UI_MODE_TYPE_DESK:
                    return DeviceType.DESK;
                case Configuration.UI_MODE_TYPE_CAR:
                    return DeviceType.CAR;
                case Configuration.UI_MODE_TYPE_TELEVISION:
                    return DeviceType.TV;
                case Configuration.UI_MODE_TYPE_APPLIANCE:
                    return DeviceType.APPLIANCE;
                case Configuration.UI_MODE_TYPE_WATCH:
                    return DeviceType.WATCH;
                case Configuration.UI_MODE_TYPE_VR_HEADSET:
                    return DeviceType.VRHEADSET;
            }
        }
        return DeviceType.PHONE;
    }
    public static final boolean isTv() {
        // Recomputes the full device type on every call; nothing is cached.
        return DeviceType.TV==getDeviceType();
    }

    public static boolean isRooted() {
        if(rootCache!=null) {
            return rootCache;
        }

        // An exception on one path is printed, and the scan moves on to the next path.
        for (String path : SU_PATHS) {
            try {
                if (new File(path).exists()) {
                    rootCache=new Boolean(true) ;
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Reached with null only when no path exists, which caches false.
        if (rootCache ==null) {
            rootCache = new Boolean(false);
        }

        return rootCache;
    }
    static private Properties properties=new Properties();
}
