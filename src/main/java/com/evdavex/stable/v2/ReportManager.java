/*
 * Process-wide singleton that ties the app session to analysis storage and reporting. create
 * builds the session, background queue, store, reporter and lifecycle listener once, and later
 * calls return that same instance. pause marks the session, queues its analysis, tries to report,
 * then sets finished so report does nothing until resume clears it; finish analyses at once on the
 * caller's thread. Crashes and key/value records go through the store, and reports also need
 * OperatorInfo.isAvailable.
 */
package com.evdavex.stable.v2;

import android.content.Context;
import android.util.Log;

import com.evdavex.stable.log.PerfTrace;
import com.evdavex.stable.device3.OperatorInfo;
import com.evdavex.stable.update2.AppUtils;
import com.evdavex.stable.update2.DeviceAndAppInfo;

import java.util.Hashtable;

public final class ReportManager {
    private static ReportManager instance;
    private AppSession session;
    private AnalysisQueue queue;
    private Reporter reporter;
    private ReportStore store;
    private Hashtable<String, PerfTrace> sessions;
    private ActivityLifecycleListener lifecycleListener;
    /**
     * Set by pause and cleared by resume; while true, report returns early.
     */
    private boolean finished;

    public static final ReportManager getInstance() {
        // Before create this logs an error and returns null, so callers must check.
        if (instance == null) Log.e("app3c", "AnalysisManager is not createInstance..");
        return instance;
    }

    /**
     * The instance, or null before create, without logging.
     */
    public static final ReportManager current() {
        return instance;
    }

    /**
     * The stored sessions not yet sent, as JSON text for the startup report.
     */
    public final String getRunningTimeInfo() {
        return store.getRunningTimeInfo();
    }

    /**
     * Sets the count of startups not yet reported; 0 after a startup report was accepted, which
     * also drops the sessions it carried.
     */
    public final synchronized void setCount(int count) {
        store.setCount(count);
    }

    /**
     * Stores a crash (its short name and trace) and sends it with the next report.
     */
    public final synchronized void reportCrash(String name, String detail) {
        store.recordCrash(name, detail);
        store.save();
    }

    /**
     * The startup report is done: the stored analysis is sent now.
     */
    public final void onStartupReported() {
        report();
    }

    public final void onActivityResumed(String activity) {

    }

    public final void onActivityPaused(String activity) {

    }

    public final void onActivityCreated(String activity) {

    }

    public final void onActivityDestroyed(String activity) {
    }

    public final void resume() {
        session.resume();
        setFinished(false);
    }

    public final void pause() {
        session.pause();
        analyseApp(false);
        // analyseApp(false) only queues the work, so this report can run before that analysis
        // finishes.
        report();
        setFinished(true);
    }

    public final String getSessionId() {
        return store.getSessionId();
    }

    private void analyseApp(boolean isImmediate) {
        AppUtils.logInfo("analysisAppImmediately ----------------------------------");
        // Immediate mode blocks the caller until the store has analysed the session.
        if (isImmediate) {
            store.analyseSession(session);
        } else {
            AnalysisTask task = new AnalysisTask() {
                @Override
                public void run() {
                    store.analyseSession(session);
                }
            };

            queue.enqueue(task);
        }
    }

    public synchronized final void report() {
        // After pause sets finished, report, and so onStartupReported, does nothing until resume.
        if (isFinished()) return;
        if (!canReport()) return;
        AppUtils.logInfo("analysisReport >>>>>>> ");
        reporter.report();
    }

    public final void finish() {
        session.finish();
        // Unlike pause, finish neither reports nor sets finished.
        analyseApp(true);
    }

    public final synchronized void record(String key, String value) {
        // Keys or values that AppUtils.isEmpty rejects are dropped without reaching the store.
        if (AppUtils.isEmpty(key)) return;
        if (AppUtils.isEmpty(value)) return;
        store.record(key, value);
    }

    private ReportManager() {

    }

    private void initialize(Context context, DeviceAndAppInfo params) {
        sessions = new Hashtable();
        session = new AppSession();
        queue = new AnalysisQueue();
        store = new ReportStore(context);
        reporter = new Reporter(store, params);
        // Passing this lets the listener forward resumed, paused and destroyed activity names
        // here.
        lifecycleListener = new ActivityLifecycleListener(this);
    }

    public static final synchronized ReportManager create(Context context, DeviceAndAppInfo params) {
        // The class-level lock makes concurrent first calls build one instance; context and params
        // from later calls are ignored.
        if (instance == null) {
            instance = new ReportManager();
            instance.initialize(context, params);
        }
        return instance;
    }

    public final void dispatchEvent(int levelType) {
        // Level types other than 0 and 1 are ignored.
        if (levelType == 0) {
            store.handleLevelZero();
        } else if (levelType == 1) {
            store.handleLevelOne();
        }
    }


    private boolean canReport() {
        return OperatorInfo.isAvailable();
    }

    private final boolean isFinished() {
        return this.finished;
    }

    private void setFinished(boolean v) {
        this.finished = v;
    }
}
