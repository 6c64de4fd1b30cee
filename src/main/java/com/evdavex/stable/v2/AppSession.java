/*
 * Records finish, pause and start marks on a PerfTrace named "app" and keeps a session id built
 * from wall-clock milliseconds, renewed by resume after a long pause.
 */
package com.evdavex.stable.v2;

import android.os.SystemClock;

import com.evdavex.stable.log.PerfTrace;

class AppSession extends PerfTrace {
    private String sessionId;
    private long pauseTime;
    private long resumeTime;

    public AppSession() {
        super("app");
        this.generateSessionId();
    }

    private void generateSessionId() {
        this.sessionId = Long.toString(System.currentTimeMillis());
    }

    public void onEvent(String event) {
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public synchronized void finish() {
        this.record("finish");
        this.onEvent("onFinish");
    }

    public synchronized void pause() {
        this.pauseTime = SystemClock.elapsedRealtime();
        this.record("pause");
        this.onEvent("onPause");
    }

    public synchronized void resume() {
        this.onEvent("onResume");
        this.resumeTime = SystemClock.elapsedRealtime();
        // a pause longer than 30 seconds starts a new session
        if (this.resumeTime - this.pauseTime > 30000L) {
            this.generateSessionId();
            this.setName("app");
        }

        this.record("start");
    }
}
