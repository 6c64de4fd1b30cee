package com.evdavex.stable.device2;

import android.os.Build;

import com.evdavex.stable.util2.ReflectUtil;

import java.lang.reflect.Method;

/**
 * Platform level and vendor of the device, read once from Build and the system properties.
 */
public final class DeviceInfo {
    public static final int sdkVersion = Build.VERSION.SDK_INT;

    private static String systemProperty(String key) {
        try {
            Class<?> systemProperties = ReflectUtil.forName("android.os.SystemProperties");
            Method method = systemProperties.getDeclaredMethod("get", String.class);
            String value = (String) method.invoke(null, key);
            return value != null ? value : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isXiaomi() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER) || systemProperty("ro.miui.ui.version.name").length() > 0;
    }

    public static boolean isMeizu() {
        return "meizu".equalsIgnoreCase(Build.MANUFACTURER)
                || (Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme"));
    }

    /**
     * The MIUI version number, e.g. 12 for "V12"; 0 when not MIUI.
     */
    public static int getMiuiVersion() {
        String name = systemProperty("ro.miui.ui.version.name");
        try {
            return Integer.parseInt(name.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
