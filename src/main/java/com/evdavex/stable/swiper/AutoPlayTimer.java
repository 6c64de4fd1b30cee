/*
 * A Handler that posts itself as a Runnable and calls setLooping(true) on its target at each tick.
 * run reposts after every tick, so ticks repeat every interval until cancel removes the pending
 * post. The no-argument Handler constructor ties it to the creating thread's Looper.
 */
package com.evdavex.stable.swiper;

import android.os.Handler;

import com.evdavex.stable.pager.AutoPlayTarget;

class AutoPlayTimer extends Handler implements Runnable {

	private final AutoPlayTarget target;
	private boolean running;
	private int timerInterval = 5000;

	public AutoPlayTimer( AutoPlayTarget target ) {
		this.target = target;
	}

	final void setRunning( boolean running ) {
		if( this.running != running ) {
			this.running = running;
			if( running ) {
				schedule();
			} else {
				cancel();
			}
		}
	}

	/**
	 * The new interval is used from the next post on; a tick already pending keeps its old delay.
	 */
	final void setIntervalMs( int intervalMs ) {
		if( this.timerInterval != intervalMs ) {
			this.timerInterval = intervalMs;
		}
	}

	void rescheduleIfRunning() {
		if( running ) {
			schedule();
		}
	}

	void schedule() {
		removeCallbacks( this );
		postDelayed( this, timerInterval );
	}

	void cancel() {
		removeCallbacks( this );
	}

	@Override
	public void run() {
		tick();
		postDelayed( this, timerInterval );
	}

	private void tick() {
		target.setLooping( true );
	}

}
