/*
 * Receives the result of one patch download for UpdateTask. Progress goes to notifyStatus. A
 * failed download or a failed install ends the whole update through handleUpdateFailure. A patch
 * installed from the saved file moves on to reportIncrement.
 */
package com.evdavex.stable.update4;

import com.uzmap.pkg.uzkit.request.HttpDownload;
import com.uzmap.pkg.uzkit.request.HttpResult;
import com.uzmap.pkg.uzkit.request.Request;
import com.uzmap.pkg.uzkit.request.RequestCallback;

import com.evdavex.stable.update3.WidgetInfo;
import com.evdavex.stable.widget.WidgetPackageManager;

class PatchDownloadCallback extends RequestCallback {
	final WidgetInfo info;
	final UpdateTask updateTask;
	final Request request;

	PatchDownloadCallback(UpdateTask client, WidgetInfo info, Request request) {
		this.updateTask = client;
		this.info = info;
		this.request = request;
	}

	@Override
	public void onProgress(long loaded, double precent) {// custom listener
		// Download progress is reported under the patch's own index, as phase 1.
		updateTask.notifyStatus(info.index, precent);
	}

	@Override
	public void onFinish(HttpResult result) {
		if (!result.success()) {
			info.setStatus("Download patch error: " + result.toString());// download failed
			updateTask.handleUpdateFailure(info);
			return;
		}

		// The request is cast to HttpDownload to read where the file was saved; any other request
		// type throws ClassCastException.
		String userData = ((HttpDownload) request).getSavePath();
		PatchProgressListener progress = new PatchProgressListener(this);
		// Install progress goes through PatchProgressListener back to the same update task.
		boolean success = WidgetPackageManager.installPackage(info.version, userData, progress);// file: save patch

		if (success) {
			updateTask.reportIncrement(info);
		} else {
			info.setStatus("Save patch error.");
			updateTask.handleUpdateFailure(info);
		}
	}

}
