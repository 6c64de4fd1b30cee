/*
 * Gives final, empty bodies for the activity lifecycle callbacks of
 * AppLifecycleMonitor.LifecycleListener, so a subclass gets no-op handling for starting, stopping,
 * resuming, pausing, saving state, creating and destroying, and cannot override any of them; as an
 * abstract class it is only used through subclasses.
 */
package com.evdavex.stable.device;

import android.app.Activity;
import android.os.Bundle;

import com.evdavex.stable.util.AppLifecycleMonitor;

public abstract class ActivityLifecycleAdapter implements AppLifecycleMonitor.LifecycleListener {

    @Override
    public final void onStarted(Activity activity) {
    }

    @Override
    public final void onStopped(Activity activity) {
    }

    @Override
    public final void onResumed(Activity activity) {
    }

    @Override
    public final void onPaused(Activity activity) {
    }

    @Override
    public final void onSaveState(Activity activity, Bundle outState) {
    }

    @Override
    public final void onCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public final void onDestroyed(Activity activity) {
    }

}
