/*
 * Callbacks an app implements to follow a patch update: progress per phase, confirmation requests
 * and per-patch results. The patch-list callback is optional.
 */
package com.evdavex.stable.update4;

import java.util.List;

import com.evdavex.stable.update3.WidgetInfo;

public abstract class UpdateStateListener {

	public abstract void onUpdateProgress(int phase, int size, int val, double percent, String errorCode);

	public abstract void onConfirmRequest(UpdateConfirmCallback callback);

	public abstract void onUpdateResult(boolean isInstalled, WidgetInfo pack);

	public void onPatchListLoaded(List<WidgetInfo> list) {
	}

	/**
	 * Only phase is used, as an index into STATUS_LABELS; a phase outside 0 to 4 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public final static String getStatusLabel(int phase, int steps, int step) {
		return UpdateTask.STATUS_LABELS[phase];
	}
}
