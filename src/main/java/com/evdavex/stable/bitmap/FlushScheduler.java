package com.evdavex.stable.bitmap;

import android.view.View;

import com.evdavex.stable.event.ScriptObject;

/**
 * Drives repeated script "flush" calls on the view's message queue while auto-flush is on.
 */
final class FlushScheduler {

  private final com.evdavex.stable.config.RefererListener runtime;
  private ScriptObject eventSink;
  private final CanvasView view;
  private FlushTask task;
  private long flushInterval = 16;

  private class FlushTask implements Runnable {
    private final long interval;

    private FlushTask(final long interval) {
      this.interval = interval;
    }

    @Override
    final public void run() {
      // The task reschedules itself only while a script object is bound, so a null sink ends the
      // loop for good; a stop during the script's flush ends it too.
      if (eventSink != null) {
        eventSink.invokeFunction("flush", (Object) null);
        if (task == this) {
          postFlush(this, interval);
        }
      }
    }
  }

  FlushScheduler(final com.evdavex.stable.config.RefererListener runtime, final CanvasView view) {
    this.runtime = runtime;
    this.view = view;
    eventSink = runtime.getBindings().getScriptObject(view);
  }

  private  void cancelFlush(final Runnable runnable) {
    final View view = this.view;
    if (view != null) {
      view.removeCallbacks(runnable);
    }
  }

  void start() {
    // Cancels any pending task first; without it, each start would add another self-rescheduling
    // loop.
    stop();
    task = new FlushTask(flushInterval);
    postFlush(task, flushInterval);

  }

  /**
   * Removes the pending post and drops the task, so a running task does not post itself again.
   */
  void stop() {
    if (task != null) {
      cancelFlush(task);
      task = null;
    }
  }

  private void postFlush(Runnable runnable, final long delay) {
    final View view = this.view;
    if (view != null) {
      view.postDelayed(runnable, delay);
    }
  }
}
