/*
 * Callback receiving each ViewEvent that ViewEventDispatcher dispatches.
 */
package com.evdavex.stable.device;

public interface ViewEventListener {
	
	void onViewEvent(ViewEvent e);

}
