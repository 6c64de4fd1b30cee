/*
 * Reports whether the app may post notifications, picking a method by the device SDK level, and
 * opens the system notification settings. Android N and later ask NotificationManager directly,
 * KitKat up to N read the notification app-op through reflection, and older devices always report
 * enabled.
 */
package com.evdavex.stable.permission;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.evdavex.stable.util.ContextUtils;
import com.evdavex.stable.util.IntentHelper;
import com.evdavex.stable.util2.ReflectUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class NotificationPermission {
    /**
     * Finds the hidden OP_POST_NOTIFICATION constant and checkOpNoThrow(op, uid, package) by
     * reflection; a returned mode of 0 (AppOpsManager.MODE_ALLOWED) means enabled. Any failure to
     * load, find or invoke these members lands in the catch and yields true.
     */
    private static boolean checkLegacyNotificationOp(Context context) {
        AppOpsManager appOps = ContextUtils.getAppOpsManager(context);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        try {
            Class<?> appOpsClass = ReflectUtil.loadClass(AppOpsManager.class.getName());
            Method checkOpNoThrow = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE,
                    Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

            // The field is static, so the argument passed to get is ignored.
            int value = (Integer) opPostNotificationValue.get(Integer.class);
            return ((Integer) checkOpNoThrow.invoke(appOps, value, uid, pkg)).intValue() == 0;
        } catch (Exception e) {
            return true;
        }
    }

    public static boolean areNotificationsEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationManager nm = ContextUtils.getNotificationManager(context);
            return nm.areNotificationsEnabled();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return checkLegacyNotificationOp(context);
        } else {
            return true;
        }
    }

    public static void openNotificationSettings(Context context) {
        IntentHelper.openNotificationSettings(context);
    }
}
