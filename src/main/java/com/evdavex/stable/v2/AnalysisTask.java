/*
 * Base for queued analysis work: all tasks compare equal, and onError does nothing unless
 * overridden.
 */
package com.evdavex.stable.v2;

abstract class AnalysisTask implements Runnable,Comparable<AnalysisTask> {
    @Override public int compareTo(AnalysisTask o) {
        return 0;
    }

    @Override
    public abstract void run();

    protected void onError(){

    }
}
