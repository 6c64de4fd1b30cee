/*
 * Holds the process-wide context and a list of attached AppCore objects, one per activity that
 * called start. sendEvent copies that list under the class lock and then, on the main thread,
 * passes the event to each core's top window. init must run before getContext returns anything but
 * null.
 */
package com.uzmap.pkg.openapi;

import android.content.Context;

import com.evdavex.stable.prefs.MainThread;
import com.uzmap.pkg.uzcore.AppCore;
import com.uzmap.pkg.uzcore.c;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends events from native code to the pages of the app's open windows.
 */
public class APIEventCenter {

    private static Context appContext;
    private static final List<AppCore> cores = new ArrayList<AppCore>();

    public static void init(Context context) {
        // The application context is kept when there is one, so the static field does not hold an
        // activity; otherwise the given context is kept.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return appContext;
    }

    /** The app core's windows receive the events from now on. */
    public static synchronized void attach(AppCore core) {
        // A core that is already attached is not added again, so it gets each event only once.
        if (!cores.contains(core)) {
            cores.add(core);
        }
    }

    public static synchronized void detach(AppCore core) {
        cores.remove(core);
    }

    /** Raises the event with its data on the top window's page of every app core. */
    public static void sendEvent(final String name, final Object data) {
        final List<AppCore> targets;
        synchronized (APIEventCenter.class) {
            // The list is copied under the lock, so attach or detach during dispatch cannot change
            // the loop, and the lock is not held on the main thread.
            targets = new ArrayList<AppCore>(cores);
        }
        MainThread.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (AppCore core : targets) {
                    c window = core.getTopWindow();
                    // Cores with no top window are skipped.
                    if (window != null) {
                        window.sendEvent(name, data, false);
                    }
                }
            }
        });
    }
}
