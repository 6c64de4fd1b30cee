/*
 * Base class with empty lifecycle hooks; a module subclasses it and overrides only the calls it
 * needs. Several hooks come in pairs, one with and one without AppInfo. Each form is a separate
 * method, so overriding one form does not make the other one reach it.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

/**
 * A module's hooks into the application's and the activity's lifecycle. All do nothing unless
 * a module overrides them.
 */
public class ApplicationDelegate {

    public void attachBaseContext(Context base) {
    }

    public void onApplicationCreate(Context context, AppInfo info) {
    }

    /** True when the delegate also wants onApplicationCreate in other processes. */
    public boolean supportMulti() {
        return false;
    }

    public void onActivityCreate(Activity activity, AppInfo info) {
    }

    public void onActivityPause(Activity activity) {
    }

    public void onActivityPause(Activity activity, AppInfo info) {
    }

    public void onActivityResume(Activity activity) {
    }

    public void onActivityResume(Activity activity, AppInfo info) {
    }

    public void onActivityFinish(Activity activity) {
    }

    public void onActivityFinish(Activity activity, AppInfo info) {
    }

    public void onConfigurationChanged(Configuration config) {
    }
}
