/*
 * Sends the refresher events of a pull layout to script. fireRefresherRefresh and
 * fireRefresherRestore call the named function on the layout's subscription object, but only while
 * their matching pending flag is set and that object is not null.
 */
package com.evdavex.stable.scroll;

import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.event.ScriptObject;
import com.evdavex.stable.refresh.PullLayout;

public class RefresherEvents {
	private RefererListener context;
	private ScriptObject emitter;
	private boolean refreshPending;
	private boolean restorePending;
	private final PullLayout view;

	/**
	 * Set from outside; while a flag is false, the matching fire method does nothing.
	 */
	public void setRefreshPending(boolean pending) {
		this.refreshPending = pending;
	}

	public void setRestorePending(boolean pending) {
		this.restorePending = pending;
	}

	public RefresherEvents(RefererListener context, PullLayout view) {
		this.context = context;
		this.view = view;
		emitter = context.getRegistry().getSubscriptionsOf(view);
	}

	public void onPullStart() {
	}

	public void onPullEnd() {

	}

	public void fireRefresherRefresh() {
		if (refreshPending) {
			ScriptObject p = emitter;
			if (p != null) {
				p.invokeFunction("refresherrefresh", null);
			}
		}

	}

	public void fireRefresherRestore() {
		if (restorePending) {
			ScriptObject p = emitter;
			if (p != null) {
				p.invokeFunction("refresherrestore", null);
			}
		}
	}
}
