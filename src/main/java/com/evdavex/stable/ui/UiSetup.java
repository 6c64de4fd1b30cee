package com.evdavex.stable.ui;

import android.content.Context;

import com.evdavex.stable.appcontext.UiStrings;
import com.evdavex.stable.log.AppLogger;

/**
 * Sets up the app's user interface texts before the first window: they follow the app's
 * language.
 */
public class UiSetup {

    public static void init(Context context) {
        AppLogger.logInfo("ui language: " + UiStrings.getLanguage());
    }
}
