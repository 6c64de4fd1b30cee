/*
 * Forwards activity lifecycle callbacks to a ReportManager, keyed by the activity's simple class
 * name. Created, resumed, paused and destroyed each log that name, and the last three also pass it
 * to the manager's matching method. Started, stopped, save-state and trim-memory callbacks do
 * nothing.
 */
package com.evdavex.stable.v2;

import android.app.Activity;
import android.os.Bundle;

import com.evdavex.stable.update2.AppUtils;
import com.evdavex.stable.util.AppLifecycleMonitor.LifecycleListener;

class ActivityLifecycleListener implements LifecycleListener {

    private ReportManager manager;

    ActivityLifecycleListener(ReportManager manager) {
        this.manager = manager;
    }

    @Override
    public void onCreated(Activity activity, Bundle savedInstanceState) {
        // getSimpleName drops the package, so same-named activities in different packages produce
        // the same name.
        String className = activity.getClass().getSimpleName();
        AppUtils.logError("onActivityCreated: " + className);
    }

    @Override
    public void onStarted(Activity activity) {

    }

    @Override
    public void onResumed(Activity activity) {
        String className = activity.getClass().getSimpleName();
        AppUtils.logError("onActivityResumed: " + className);
        // A null manager is tolerated: the event is still logged, just not forwarded.
        if (manager == null) return;
        manager.onActivityResumed(className);
    }

    @Override
    public void onPaused(Activity activity) {
        String className = activity.getClass().getSimpleName();
        AppUtils.logError("onActivityPaused: " + className);
        if (manager == null) return;
        manager.onActivityPaused(className);
    }

    @Override
    public void onStopped(Activity activity) {

    }

    @Override
    public void onSaveState(Activity activity, Bundle outState) {

    }

    @Override
    public void onDestroyed(Activity activity) {
        String className = activity.getClass().getSimpleName();
        AppUtils.logError("onActivityDestroyed: " + className);
        if (manager == null) return;
        manager.onActivityDestroyed(className);
    }

    @Override
    public void onTrimMemory(int level) {

    }
}
