/*
 * Opens the app's SharedPreferences in private mode. By default the file is named package name
 * plus "_preferences", e.g. "com.example_preferences". getPrefsByName opens a file with any other
 * name.
 */
package com.evdavex.stable.storage2;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具类
 */
public class PrefsUtil {

    public static SharedPreferences getPrefs(Context context) {
        return getPrefsByName(context, getPrefsName(context));
    }

    public static SharedPreferences getPrefsByName(Context context, String prefsName) {
        return context.getSharedPreferences(prefsName, getPrefsMode());
    }

    private static int getPrefsMode() {
        return Context.MODE_PRIVATE;
    }

    public static String getPrefsName(Context context) {
        return context.getPackageName() + "_preferences";
    }

}
