/*
 * Relays install progress of one patch to its update task, reporting it under that patch's index
 * through onDownloadProgress.
 */
package com.evdavex.stable.update4;

import com.evdavex.stable.widget.ProgressCallback;

class PatchProgressListener extends ProgressCallback {
	final PatchDownloadCallback callback;

	PatchProgressListener(PatchDownloadCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onProgress(double percent) {
		callback.updateTask.onDownloadProgress(callback.info.index, percent);
	}

}
