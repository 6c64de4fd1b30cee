/*
 * Declares resume and pause callbacks.
 */
package com.evdavex.stable.base;

public interface ViewLifecycle {

	public void onResume();
	public void onPause();

}
