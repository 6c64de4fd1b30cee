/*
 * Drives the install of a queue of patches. startUpdate first runs the package manager's start-up
 * install. Then startInstall takes the next patch, asks for confirmation unless it is silent or
 * already confirmed, and downloads it. PatchDownloadCallback installs the file and calls
 * reportIncrement, whose handleInstallResult loops back into startInstall until the list is empty.
 * Every stage reports through onUpdateProgress with a phase from 0 to 4 that indexes
 * STATUS_LABELS, and a failure at any point clears the rest of the list through
 * handleUpdateFailure.
 */
package com.evdavex.stable.update4;

import android.os.Looper;

import com.uzmap.pkg.uzkit.fineHttp.RequestParam;
import com.uzmap.pkg.uzkit.request.HttpClient;
import com.uzmap.pkg.uzkit.request.HttpParams;
import com.uzmap.pkg.uzkit.request.HttpResult;
import com.uzmap.pkg.uzkit.request.Request;
import com.uzmap.pkg.uzkit.request.RequestCallback;

import com.evdavex.stable.update2.AppUtils;
import com.evdavex.stable.update2.DeviceAndAppInfo;
import com.evdavex.stable.update3.WidgetInfo;
import com.evdavex.stable.update3.WidgetList;
import com.evdavex.stable.update5.UpdateOptions;
import com.evdavex.stable.update5.UpdateOptions.EncryptConfig;
import com.evdavex.stable.update5.UpdateOptions.IncNoReportConfig;
import com.evdavex.stable.util2.ThreadNames;
import com.evdavex.stable.widget.ProgressCallback;
import com.evdavex.stable.widget.WidgetPackageManager;

import java.io.File;
import java.util.List;

public abstract class UpdateTask {

	public final void setReportConfig(UpdateOptions config) {
		this.reportConfig = config;
	}

	private DeviceAndAppInfo appContext;
	/**
	 * Optional. When set, it can replace the report URL, add parameters and headers, and supply
	 * the AES key and IV for reportIncrement.
	 */
	private UpdateOptions reportConfig;
	private WidgetList patchProvider = null;
	/**
	 * Number of patches when the list was set, used as the total in every progress callback.
	 */
	private int totalSteps = 0;
	/**
	 * Once true, later non-silent patches in the same list download without asking again.
	 */
	private boolean confirmed = false;

	public UpdateTask(DeviceAndAppInfo context) {
		this.appContext = context;
	}

	public abstract void onUpdateProgress(int phase, int steps, int step, double precent, String notice);

	public abstract void onConfirmRequest(UpdateConfirmCallback callback);

	public abstract void onUpdateResult(boolean isInstalled, WidgetInfo pack);

	public abstract void onPatchListLoaded(List<WidgetInfo> list);

	public final void setPatchProvider(WidgetList widgetList) {
		this.patchProvider = widgetList;
		this.confirmed = false;// a new list asks the user again
		// A null list leaves the previous total in place.
		if (widgetList != null) {
			this.totalSteps = widgetList.count();// the total download/install number
		}
	}

	private final synchronized WidgetInfo getCurrentPatch() {
		return patchProvider != null ? patchProvider.pollWidget() : null;// current
	}

	private synchronized boolean canInstall() {
		return patchProvider != null && patchProvider.hasWidgets();// can install new patchs
	}

	private synchronized boolean needsIncrementReport() {
		return patchProvider != null && patchProvider.isReady();// should report when all download ok
	}

	public final boolean recover(ProgressCallback callback) {
		return WidgetPackageManager.recover(callback);
	}

	public final void startUpdate() {
		// With no list, or an empty one, nothing happens, not even the patch-list callback.
		if (!canInstall()) {
			return;
		}

		notifyStart();

		// A false return from installOnStart stops the update before any patch is downloaded.
		if (!WidgetPackageManager.installOnStart(new ProgressCallback() {

			@Override
			public void onProgress(double precent) {
				notifyStartProgress(precent);// installing precent
			}

			@Override
			public void onFinished(boolean result, String code) {
				if (result) {
					runInstallOffMainThread();// install mutiple packages
				}
			}
		})) {
			return;// installOnStart error
		}

		runInstallOffMainThread();// install mutiple packages
	}

	private void notifyStart() {
		onPatchListLoaded(patchProvider.getWidgets());// tell custom: all download&install list
		AppUtils.logDebug("smartUpdate Start..");
	}

	private void notifyStartProgress(double percent) {
		// Step -1 is sent as step 0, since sendUpdate adds one.
		sendUpdate(0, -1, percent, "success");
	}

	// UpdateState & progress
	private void sendUpdate(int phase, int step, double percent, String msg) {
		// Indexes are zero-based and step is one-based: patch index 2 of a five-patch list is sent
		// as step 3 of 5.
		onUpdateProgress(phase, totalSteps, step + 1, percent, msg);
	}

	void notifyStatus(int index, double precent) {
		sendUpdate(1, index, precent, "success");// download&progress
	}

	// handle installation step result
	private void finishStep(int phase, WidgetInfo pack) {
		int index = pack.index;
		// Phase 3 means installed and sends 100 percent; phase 4, the failure phase, sends 0.
		final boolean isInstalled = 3 == phase;
		double percent = isInstalled ? 100d : 0;// end: percent-100%
		sendUpdate(phase, index, percent, pack.getStatus());// download error or install success or install error

		onUpdateResult(isInstalled, pack);// end: each package result

		AppUtils.logDebug("smartUpdate Finish.. success: " + (phase == 3));
	}

	private void handleInstallResult(WidgetInfo info) {
		// The next patch starts on the thread that called this. The result callback fires only
		// once the list is empty, and then with the last patch.
		if (canInstall()) {
			startInstall();// continue installing
		} else {
			finishStep(3, info);// end: all update result
		}
	}

	// report the installed patch to the server
	final void reportIncrement(final WidgetInfo pack) {

		// When the list is not ready for reporting, the install result is handled without sending
		// a request.
		if (!needsIncrementReport()) {
			AppUtils.logDebug("do not need report Increment ok!");
			handleInstallResult(pack);
			return;
		}

		String appVersion = appContext.getAppVersionNameRaw();// cloud request appVersion
		String statUrl = appContext.getIncpkgStatusUrl();
		String apiVersion = DeviceAndAppInfo.getApiVersion();

		IncNoReportConfig freeConf = reportConfig != null ? reportConfig.getIncNoReport() : null;
		// A custom URL replaces the address whole and gets no "_s" suffix; the default URL gets it
		// when an API version exists.
		if (freeConf != null && freeConf.url != null) {
			statUrl = freeConf.url;// set full replace url
		} else if (apiVersion != null) {
			statUrl += "_s";
		}

		RequestParam param = RequestParam.builder(appContext.getBaseUrl(), apiVersion);
		param.setUrl(statUrl);
		param.setMethod(1);
		param.setResultDataType(0);
		param.setEscape(false);

		param.setRqValue("systemType", appContext.getOsType());
		param.setRqValue("appVersion", appVersion);
		param.setRqValue("subVersion", pack.version + "");
		// fStatus is "1" for a silent patch and "2" otherwise.
		param.setRqValue("fStatus", (pack.silent ? "1" : "2"));
		param.setRqValue("uStatus", "1");

		if (appContext.isSdkBuild()) {
			param.setRqValue("versionCode", appContext.getAppVersionCode() + "");
		}

		param.setRqValue("reportTime", System.currentTimeMillis() + "");

		if (freeConf != null && freeConf.params != null) {// add custom params
			param.setRqValue(freeConf.params);
		}

		if (freeConf != null && freeConf.headers != null) {// add custom headers
			param.setRqHeads(freeConf.headers);
		}

		// With a report config the body is always AES-transformed, using its key and IV, or null
		// when it has no encrypt settings. Without a report config, the transform happens only
		// when an API version exists.
		if (reportConfig != null) {
			EncryptConfig cipherConf = reportConfig.getEncrypt();
			param.transToAESBody(cipherConf != null ? cipherConf.key : null, cipherConf != null ? cipherConf.iv : null);
		} else if (apiVersion != null) {// encode and other
			param.transToAESBody();
		}

		Request request = HttpParams.toRequest(param, HttpClient.instance());
		request.addCallback(new RequestCallback() {

			@Override
			public void onFinish(HttpResult result) {
				if (!result.success()) {
					AppUtils.logWarning("reportIncrement faild! result: " + result);
					pack.setStatus("Installed report error.[" + result + "]");
				} else {
					AppUtils.logDebug("reportIncrement ok! result: " + result);
				}

				// A failed report only changes the patch status; installation of the remaining
				// patches goes on.
				handleInstallResult(pack);
			}

		});

		HttpClient.instance().request(request);
	}

	// on worker thread
	private void runInstallOffMainThread() {
		// On the main thread the install runs on a new named thread; on any other thread it runs
		// in place.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					startInstall();
				}

			}, "Evdavex-doPatchInstall-" + ThreadNames.nextId()).start();
			return;
		} else {
			startInstall();// run install
		}
	}

	private void startInstall() {

		if (!canInstall()) {
			return;
		}

		final WidgetInfo pack = getCurrentPatch();
		// A declined confirmation ends the chain: no download starts, no result callback fires,
		// and the remaining patches stay in the list.
		if (pack.silent || confirmed) {// install quietly, or on once the user agreed
			downloadPatch(pack);
		} else {
			onConfirmRequest(new UpdateConfirmCallback() {

				@Override
				public void onConfirm(boolean isOk) {
					if (isOk) {
						confirmed = true;
						downloadPatch(pack);
					}
				}
			});
		}
	}

	private void downloadPatch(final WidgetInfo pack) {

		AppUtils.logDebug("downloadPackage.. " + pack.url);

		RequestParam param = RequestParam.builder(appContext.getBaseUrl());
		param.setUrl(pack.url);
		param.setMethod(5);
		File cacheDir = appContext.getContext().getExternalCacheDir();
		// Without external cache storage the patch fails like a failed download, which clears the
		// rest of the list.
		if (cacheDir == null) {// no external storage: a failed download
			pack.setStatus("Download patch error: no external cache dir");
			handleUpdateFailure(pack);
			return;
		}
		param.setDefaultSavePath(cacheDir.getAbsolutePath() + File.separator + "temp/");
		// Enables the progress calls that PatchDownloadCallback forwards as phase 1.
		param.setWillReportProgress(true);

		final Request request = HttpParams.toRequest(param, HttpClient.instance());
		request.addCallback(new PatchDownloadCallback(this, pack, request));

		HttpClient.instance().request(request);
	}

	final void onDownloadProgress(int index, double precent) {
		// Phase 2, driven by install progress from PatchProgressListener.
		sendUpdate(2, index, precent, "success");// install&progress
	}

	final synchronized void handleUpdateFailure(WidgetInfo pack) {
		// Emptying and dropping the list makes canInstall false, so no further patch is started.
		if (patchProvider != null) {
			patchProvider.clear();// ignore to be installed
			patchProvider = null;// clear
		}

		finishStep(4, pack);// end: insatll error
	}

	/**
	 * Indexed by phase: 0 during the start-up install, 1 downloading, 2 installing, 3 done and 4
	 * error, matching the phases sent above.
	 */
	static final String[] STATUS_LABELS = { "准备中", "下载更新", "安装更新", "更新完成", "更新发生错误" };

}
