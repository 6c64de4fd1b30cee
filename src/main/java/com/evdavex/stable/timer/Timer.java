/*
 * Calls the script object's "run" function after a delay, optionally repeating, by posting
 * Runnables through the host. start cancels any pending tick, snapshots interval and repeat into a
 * new Tick and posts it. A repeating Tick reposts itself after each run, so changes to interval or
 * repeat take effect only on the next start.
 */
package com.evdavex.stable.timer;

import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.event.ScriptObject;

public class Timer {

    private final RefererListener host;
    private long interval;
    /**
     * Public and also set through setRepeat; either way it is read only when start builds the
     * Tick.
     */
    public boolean repeat;
    private Tick task;

    private void unschedule(Runnable task) {
        host.removeCallback(task);
    }

    private void schedule(Runnable task, long delayMs) {
        host.postDelayed(task, delayMs);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public Timer(RefererListener host) {
        this.host = host;
    }

    public void start() {
        // Cancelling first keeps a second start from leaving two ticks posted.
        cancel();
        task = new Tick(interval, repeat);
        schedule(task, interval);
    }

    public void cancel() {
        // task is kept after cancel, so cancelling again just removes the same Runnable again.
        if (null != task) {
            unschedule(task);
        }
    }

    private class Tick implements Runnable {
        private final long interval;
        private final boolean repeat;

        Tick(long interval, boolean repeat) {
            this.interval = interval;
            this.repeat = repeat;
        }

        @Override
        public void run() {
            // If no script object is registered for this timer, the tick does nothing and does not
            // repost, which ends a repeating chain.
            ScriptObject scriptObject = host.getObjectRegistry().getScriptObject(Timer.this);
            if (scriptObject != null) {
                scriptObject.callFunction("run");
                if (repeat) {
                    // Reposts the same Tick instance that task holds, so cancel's removal of task
                    // also stops the repeats.
                    schedule(this, interval);
                }
            }
        }
    }
}
