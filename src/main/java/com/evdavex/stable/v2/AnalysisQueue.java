/*
 * Runs analysis tasks one at a time on one background thread, which the first enqueue starts. A
 * task that throws has its exception printed and its onError called, and the loop goes on. An
 * interrupt ends the thread only when stopped is set; otherwise it waits for the next task.
 */
package com.evdavex.stable.v2;

import com.evdavex.stable.util2.ThreadNames;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;

class AnalysisQueue extends Thread {
    private final BlockingQueue<AnalysisTask> tasks;
    private boolean started;
    private volatile boolean stopped = false;

    public final void enqueue(AnalysisTask task) {
        this.tasks.add(task);
        if (!this.started) {
            this.startQueue();
        }
    }

    /**
     * Thread.start may be called only once per thread, so started is set to make later enqueue
     * calls skip this.
     */
    public synchronized void startQueue() {
        this.started = true;
        this.start();
    }

    public AnalysisQueue() {
        super("Nimbus-AnalysisQueue-" + ThreadNames.nextId());
        // Ordering comes from AnalysisTask.compareTo, which ranks every task equal.
        this.tasks = new PriorityBlockingQueue();
    }

    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        while (true) {
            while (true) {
                AnalysisTask task;
                try {
                    task = this.tasks.take();
                } catch (InterruptedException interrupted) {
                    if (this.stopped) {
                        return;
                    }
                    continue;
                }

                try {
                    task.run();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    task.onError();
                }
            }
        }
    }
}
