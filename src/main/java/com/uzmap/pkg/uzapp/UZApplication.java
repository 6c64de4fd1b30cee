/*
 * Hands both process start-up hooks to the AppLifecycle singleton, first the base context and then
 * the Application itself.
 */
package com.uzmap.pkg.uzapp;

import android.app.Application;
import android.content.Context;

import com.evdavex.stable.web2.AppLifecycle;

/**
 * The app's Application: it sets up the runtime (AppLifecycle) when the process starts.
 */
public class UZApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so the runtime gets the base context before init
        // gets the Application.
        AppLifecycle.getInstance(base).attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLifecycle.getInstance(this).init(this);
    }
}
