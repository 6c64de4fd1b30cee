/*
 * Sends the app's startup report to the server and acts on the reply. reportStartup and
 * reportStartupYmpd build the same request from DeviceAndAppInfo and differ only in how they
 * handle a successful reply. The first resets the report count, refreshes the launcher image, and
 * may start a patch update or hand the result to a listener; the second only resets the count.
 * Patch installation is delegated to an UpdateTask whose callbacks are forwarded to the state
 * listener, which may be set or changed at any time. All network work goes through the shared
 * HttpClient.
 */
package com.evdavex.stable.update4;

import com.uzmap.pkg.uzkit.fineHttp.RequestParam;
import com.uzmap.pkg.uzkit.request.HttpClient;
import com.uzmap.pkg.uzkit.request.HttpDownload;
import com.uzmap.pkg.uzkit.request.HttpParams;
import com.uzmap.pkg.uzkit.request.HttpResult;
import com.uzmap.pkg.uzkit.request.Request;
import com.uzmap.pkg.uzkit.request.RequestCallback;

import com.evdavex.stable.prefs.Prefs;
import com.evdavex.stable.v2.ReportManager;
import com.evdavex.stable.update2.AppUtils;
import com.evdavex.stable.update2.DeviceAndAppInfo;
import com.evdavex.stable.update3.LauncherConfig;
import com.evdavex.stable.update3.UpdateParser;
import com.evdavex.stable.update3.WidgetInfo;

import java.io.File;
import java.util.List;

public final class UpdateManager {
	private DeviceAndAppInfo context;
	private UpdateTask updateTask;
	private UpdateStateListener stateListener;
	private UpdateCheckListener resultListener;

	public final void setStateListener(UpdateStateListener l) {
		this.stateListener = l;
	}

	public final void setResultListener(UpdateCheckListener l) {
		this.resultListener = l;
	}

	public UpdateManager(DeviceAndAppInfo ctx) {
		this.context = ctx;

		// The listener fields are read each time a callback fires, so listeners set after
		// construction still receive them. Without a state listener, result, list and progress
		// callbacks are dropped.
		this.updateTask = new UpdateTask(ctx) {

			@Override
			public void onConfirmRequest(final UpdateConfirmCallback callback) {
				// confirm at once when no state listener is set
				if (stateListener == null) {
					callback.onConfirm(true);
				} else {
					stateListener.onConfirmRequest(callback);
				}
			}

			@Override
			public void onUpdateResult(boolean isInstalled, WidgetInfo pack) {
				if (stateListener != null) {
					stateListener.onUpdateResult(isInstalled, pack);
				}
			}

			@Override
			public void onPatchListLoaded(List<WidgetInfo> list) {
				if (stateListener != null) {
					stateListener.onPatchListLoaded(list);
				}
			}

			@Override
			public void onUpdateProgress(int phase, int size, int val, double percent, String status) {
				if (stateListener != null) {
					stateListener.onUpdateProgress(phase, size, val, percent, status);
				}
			}
		};

	}

	public final void reportStartup() {
		AppUtils.logDebug("startupReport >>>>>>> ");

		String baseUrl = context.getServerMode();
		String appVersion = context.getAppVersionName();
		String startupUrl = context.getStartupUrl();
		String apiVersion = DeviceAndAppInfo.getApiVersion();

		// When an API version is present, the endpoint gets a "_s" suffix and the body is
		// AES-transformed before sending. Both depend on the same check, so they are always
		// applied together. Example: a startup URL ending in "/report" becomes "/report_s".
		if (apiVersion != null) {
			startupUrl = startupUrl + "_s";
		}

		RequestParam param = RequestParam.builder(baseUrl, apiVersion);
		param.setUrl(startupUrl);
		param.setMethod(1);
		param.setEscape(false);

		param.setRqValue("appVersion", appVersion);
		param.setRqValue("incNo", context.getChannelId() + "");
		param.setRqValue("systemType", context.getOsType());
		// A null or empty channel value leaves the channel key out of the request.
		String channel = context.getMetaData(null); // custom metadata: channel
		if (!AppUtils.isEmpty(channel)) {
			param.setRqValue("channel", channel);
		}
		if (context.isNativeSdk()) {// native sdk
			param.setRqValue("aid", context.getBaseUrl());
		}

		param.setRqValue("pkg", context.getPackageName());
		param.setRqValue("appName", context.getAppName());

		if (context.isSdkBuild()) {
			param.setRqValue("versionCode", context.getAppVersionCode() + "");
		}

		// Timestamp in milliseconds, taken when the request is built rather than when it is sent.
		param.setRqValue("reportTime", System.currentTimeMillis() + "");
		param.setRqValue("deviceInfo", context.buildDeviceInfoJson().toString());

		// 上报实时的运行时长状态信息
		param.setRqValue("runningTimeInfo", ReportManager.getInstance().getRunningTimeInfo());

		// This comes after every value has been added, so the transform works on the complete
		// parameter set.
		if (apiVersion != null) {// encode and other
			param.transToAESBody();
		}

		final Request request = HttpParams.toRequest(param, HttpClient.instance());
		// The callback is attached before the request is handed to the client, so the reply always
		// has a handler.
		request.addCallback(new RequestCallback() {

			@Override
			public void onFinish(HttpResult result) {
				// A failed request is only logged; nothing retries it.
				if (result.success()) {
					AppUtils.logDebug("start report ok! result: " + result);
					handleStartupResponse(result.data);
				} else {
					AppUtils.logWarning("start report faild! result: " + result);
				}
			}

		});

		HttpClient.instance().request(request);
	}

	/**
	 * Builds exactly the same request as reportStartup; only the reply handler differs.
	 */
	public final void reportStartupYmpd() {
		AppUtils.logDebug("startupReportForYMPD >>>>>>> ");

		String baseUrl = context.getServerMode();
		String appVersion = context.getAppVersionName();
		String startupUrl = context.getStartupUrl();
		String apiVersion = DeviceAndAppInfo.getApiVersion();

		if (apiVersion != null) {
			startupUrl = startupUrl + "_s";
		}

		RequestParam param = RequestParam.builder(baseUrl, apiVersion);
		param.setUrl(startupUrl);
		param.setMethod(1);
		param.setEscape(false);

		param.setRqValue("appVersion", appVersion);
		param.setRqValue("incNo", context.getChannelId() + "");
		param.setRqValue("systemType", context.getOsType());
		String channel = context.getMetaData(null); // custom metadata: channel
		if (!AppUtils.isEmpty(channel)) {
			param.setRqValue("channel", channel);
		}
		if (context.isNativeSdk()) {// native sdk
			param.setRqValue("aid", context.getBaseUrl());
		}

		param.setRqValue("pkg", context.getPackageName());
		param.setRqValue("appName", context.getAppName());

		if (context.isSdkBuild()) {
			param.setRqValue("versionCode", context.getAppVersionCode() + "");
		}

		param.setRqValue("reportTime", System.currentTimeMillis() + "");
		param.setRqValue("deviceInfo", context.buildDeviceInfoJson().toString());

		// 上报实时的运行时长状态信息
		param.setRqValue("runningTimeInfo", ReportManager.getInstance().getRunningTimeInfo());

		if (apiVersion != null) {// encode and other
			param.transToAESBody();
		}

		final Request request = HttpParams.toRequest(param, HttpClient.instance());
		request.addCallback(new RequestCallback() {

			@Override
			public void onFinish(HttpResult result) {
				if (result.success()) {
					AppUtils.logDebug("start report ok! result: " + result);
					handleYmpdResponse(result.data);
				} else {
					AppUtils.logWarning("start report faild! result: " + result);
				}
			}

		});

		HttpClient.instance().request(request);
	}

	private void handleStartupResponse(String data) {

		ReportResponse report = UpdateParser.parseUpdate(data);

		if (!report.isSuccess()) {
			// The value logged is the updateType field, not the code from getUpdateType.
			AppUtils.logError("Report Server Error Status: " + report.updateType + ", " + data);
			return;
		}

		// success: mark the count
		ReportManager.getInstance().setCount(0);

		if (context.isNativeSdk()) {
			return;// stop report for native sdk
		} else if (!report.isAccepted()) {
			return;
		}

		// check launcher image updateInfo
		downloadPatchIfNeeded(report.updateInfo);

		// Type 0 means no full or patch update was flagged, yet patches may still be listed; they
		// are installed only when reporting is enabled. Types 1 to 3 go to the result listener,
		// and only in dev mode.
		if (report.isNoUpdate()) {
			if (!report.canInstall()) {
				return;
			}

			if (context.isReportEnabled()) {
				// setPatchProvider resets confirmation and the step total, so it has to come
				// before startUpdate.
				updateTask.setPatchProvider(report.getPatchProvider());
				updateTask.startUpdate();
			}

		} else {
			if (resultListener != null) {
				if (context.isDevMode()) {
					resultListener.onCheckResult(report);
				}
			}
		}
	}

	/**
	 * Performs the same status check and count reset as handleStartupResponse and nothing more.
	 */
	private void handleYmpdResponse(String data) {

		ReportResponse report = UpdateParser.parseUpdate(data);

		if (!report.isSuccess()) {
			AppUtils.logError("Report Server Error Status: " + report.updateType + ", " + data);
			return;
		}

		// success: mark the count
		ReportManager.getInstance().setCount(0);

		if (context.isNativeSdk()) {
			return;// stop report for native sdk
		}

	}

	/**
	 * Compares the new launcher config with the stored one to decide between doing nothing, saving
	 * changed settings, or downloading a new image.
	 */
	private void downloadPatchIfNeeded(final LauncherConfig newConfig) {
		if (newConfig == null) {
			return;
		}

		String oldPath = null;
		LauncherConfig old = LauncherConfig.parse(Prefs.getInstance().getLauncher());
		if (old != null) {
			if (old.isSameAs(newConfig)) {
				return;// same with old
			} else if (newConfig.enabled && old.isImageChanged(newConfig.img)) {
				oldPath = old.localImg;// only image changed
			} else {
				// Any other difference copies enabled, extra and interval onto the stored config
				// and saves it without downloading; the stored image stays as it was.
				old.enabled = newConfig.enabled;
				old.extra = newConfig.extra;
				old.interval = newConfig.interval;

				Prefs.getInstance().setLauncher(old.enabled, old.toJson());
				return;
			}

		}

		// Reached with no stored config or with a changed image; a disabled config downloads
		// nothing.
		if (!newConfig.enabled) {
			return;
		}

		int densityDpi = DeviceAndAppInfo.requireInstance().getDisplayMetrics().densityDpi;
		// The image is chosen for the screen's density; with no match there is no download.
		String url = newConfig.getImageForDensity(densityDpi);
		if (url == null) {
			return;
		}

		RequestParam param = new RequestParam();
		String fullUrl = DeviceAndAppInfo.requireInstance().getHost() + url;
		// An absolute http or https URL is used as is; anything else is appended to the host.
		// Example: "/img/a.png" becomes the host followed by "/img/a.png".
		param.setUrl(url.startsWith("https://") || url.startsWith("http://") ? url : fullUrl);
		param.setMethod(5);
		// Images are saved under the app's private files directory.
		param.setDefaultSavePath(DeviceAndAppInfo.requireInstance().getContext().getFilesDir().getAbsolutePath() + "/");

		final String oldFile = oldPath;
		final Request request = HttpParams.toRequest(param, HttpClient.instance());
		request.addCallback(new RequestCallback() {

			@Override
			public void onFinish(HttpResult result) {
				if (!result.success()) {
					// On failure the stored config is left unchanged, so the old image and
					// settings stay in use.
					return;
				}

				String savePath = ((HttpDownload) request).getSavePath();
				newConfig.setLocalImg(savePath);

				// Saved after setLocalImg, so the stored JSON points at the downloaded file.
				Prefs.getInstance().setLauncher(newConfig.enabled, newConfig.toJson());

				// The old image is removed only after the new config is stored; any error from the
				// delete is ignored.
				if (oldFile != null) {
					try {
						new File(oldFile).delete();
					} catch (Exception e) {
					}
				}

			}

		});

		HttpClient.instance().request(request);
	}
}
