/*
 * Reads the primary locale from the system resources rather than an app context. From Android N it
 * takes the first entry of the locale list; before that it reads the single legacy locale field.
 */
package com.evdavex.stable.locale;

import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

/**
 * The system's locale: the first of the device's locale list.
 */
public class LocaleProvider {

    public static Locale getDefaultLocale() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Resources.getSystem().getConfiguration().getLocales().get(0);
        }
        return Resources.getSystem().getConfiguration().locale;
    }
}
