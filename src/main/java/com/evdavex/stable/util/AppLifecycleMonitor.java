/*
 * Tracks activity and memory events for the whole app and fans them out to registered listeners.
 * Callers get the one shared instance from getInstance() and must call init() with the Application
 * before any callbacks arrive. init() registers two inner watchers with the Application. The
 * activity watcher passes each activity callback to every listener and records whether the
 * entrance activity is in the resumed state. The component watcher logs memory-trim levels of
 * TRIM_MEMORY_MODERATE and above and forwards them. Below API 14 init() does nothing, so no events
 * are delivered and isEntranceResumed() reports true.
 */
package com.evdavex.stable.util;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.evdavex.stable.log.AppLogger;
import com.evdavex.stable.util2.ObserverList;
import com.uzmap.pkg.EntranceActivity;

/**
 * A class for monitoring the life cycle of the application
 */
public class AppLifecycleMonitor {

    /**
     * Matched by exact class identity in isEntranceActivity(), so an instance of a subclass is not
     * treated as the entrance activity.
     */
    private static final Class<?> entranceClass = EntranceActivity.class;

    /**
     * Shared by both watchers. addListener() refuses duplicates, so each registered listener
     * receives each event once.
     */
    private ObserverList<LifecycleListener> listeners = new ObserverList<LifecycleListener>();
    private static AppLifecycleMonitor instance;
    /**
     * Whether the entrance activity is in a resumed state; always true below API 14.
     */
    public final boolean isEntranceResumed() {
        if (isSdkBelow14()) {
            return true;
        }
        // The field is read once into a local. If init() has not run yet the watcher is null, and
        // the entrance is reported as resumed.
        ActivityWatcher watcher = activityWatcher;
        return watcher != null ? watcher.isResumed() : true;
    }
    private static boolean isEntranceActivity(Object activity) {
        // Uses class equality rather than instanceof, so only the exact entrance class matches.
        return entranceClass == activity.getClass();
    }
    /**
     * Register a Lifecycle callback observer to listen for lifecycle changes
     */
    public final void addListener(LifecycleListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
    /**
     * Remove a Lifecycle callback observer to stop listening for lifecycle changes
     */
    public final void removeListener(LifecycleListener listener) {
        listeners.remove(listener);
    }

    
    /**
     * Created lazily on first call. Every caller then shares the same listener list and the same
     * watchers.
     */
    public static AppLifecycleMonitor getInstance() {
        if (instance == null) {
            instance = new AppLifecycleMonitor();
        }
        return instance;
    }
    
    private static boolean isSdkBelow14() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
    private ComponentWatcher componentWatcher;
    private ActivityWatcher activityWatcher;
    private Application application;

    
    public final void init(Context context) {
        if(isSdkBelow14()) {
            return;
        }
        // The context must be the Application object itself. An Activity or other Context makes
        // this cast throw ClassCastException.
        application = (Application) context;
        // The null checks make repeated init() calls harmless. Registering a second watcher would
        // deliver every event to listeners twice.
        if (activityWatcher == null) {
            activityWatcher = new ActivityWatcher();
            application.registerActivityLifecycleCallbacks(activityWatcher);
        }
        if (componentWatcher == null) {
            componentWatcher = new ComponentWatcher();
            application.registerComponentCallbacks(componentWatcher);
        }
    }
    /**
     * Private, so the only way to obtain an instance is getInstance().
     */
    private AppLifecycleMonitor() {
    }
    public interface LifecycleListener {

        void onCreated(Activity activity, Bundle savedInstanceState);
        void onStarted(Activity activity);
        void onResumed(Activity activity);
        void onPaused(Activity activity);
        void onStopped(Activity activity);
        void onSaveState(Activity activity, Bundle outState);
        void onDestroyed(Activity activity);
        void onTrimMemory(int level);
    }
    private class ComponentWatcher implements ComponentCallbacks2 {
        /**
         * Configuration changes and low-memory calls are received but not forwarded. Only
         * onTrimMemory reaches listeners.
         */
        @Override
        public void onConfigurationChanged(Configuration newConfig) {
        }

        @Override
        public void onLowMemory() {
        }

        @Override
        public void onTrimMemory(int level) {
            // Only levels from TRIM_MEMORY_MODERATE upwards are forwarded.
            if (level < TRIM_MEMORY_MODERATE) {
                return;
            }
            // Logged once per qualifying trim before any listener runs. Example:
            // TRIM_MEMORY_COMPLETE is forwarded, while TRIM_MEMORY_UI_HIDDEN is dropped by the
            // check above.
            AppLogger.logAt(Log.WARN, "System trim memory for level: " + level);
            for (LifecycleListener listener : listeners) {
                listener.onTrimMemory(level);
            }
        }
    }
    private class ActivityWatcher implements Application.ActivityLifecycleCallbacks {
        /**
         * Changes only when the entrance activity itself pauses or resumes. Other activities leave
         * it untouched.
         */
        private boolean entranceResumed = false;

        public boolean isResumed() {
            return entranceResumed;
        }

        @Override
        public void onActivityCreated(Activity arg0, Bundle arg1) {
            for (LifecycleListener listener : listeners) {
                listener.onCreated(arg0, arg1);
            }
        }

        @Override
        public void onActivityDestroyed(Activity arg0) {
            for (LifecycleListener listener : listeners) {
                listener.onDestroyed(arg0);
            }
        }

        @Override
        public void onActivityPaused(Activity arg0) {

            // The flag is updated before listeners run, so a listener calling isEntranceResumed()
            // from onPaused already sees false.
            if (isEntranceActivity(arg0)) {
                entranceResumed = false;
            }
            for (LifecycleListener listener : listeners) {
                listener.onPaused(arg0);
            }
        }

        @Override
        public void onActivityResumed(Activity arg0) {

            // Set before notifying, so a listener's onResumed sees isEntranceResumed() return true
            // for the entrance activity.
            if (isEntranceActivity(arg0)) {
                entranceResumed = true;
            }
            for (LifecycleListener listener : listeners) {
                listener.onResumed(arg0);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity arg0, Bundle arg1) {
            for (LifecycleListener listener : listeners) {
                listener.onSaveState(arg0, arg1);
            }
        }

        @Override
        public void onActivityStarted(Activity arg0) {
            for (LifecycleListener listener : listeners) {
                listener.onStarted(arg0);
            }
        }

        @Override
        public void onActivityStopped(Activity arg0) {
            for (LifecycleListener listener : listeners) {
                listener.onStopped(arg0);
            }
        }
    }
}
