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
      // loop for good.
      if (eventSink != null) {
        eventSink.invokeFunction("flush", (Object) null);
        postFlush(this, interval);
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
   * Only removes the pending post; the task field is kept, and a later start replaces it.
   */
  void stop() {
    if (task != null) {
      cancelFlush(task);
    }
  }

  private void postFlush(Runnable runnable, final long delay) {
    final View view = this.view;
    if (view != null) {
      view.postDelayed(runnable, delay);
    }
  }
}
