/*
 * Posts a smart-update check to the update service. When the reply lists packages, they go to an
 * UpdateTask to install. The task is built once in the constructor and forwards each event to
 * whatever listener is set at that moment. With no listener, confirmation requests are accepted
 * and other events are dropped. The package list is reused across checks and refilled before each
 * update run.
 */
package com.evdavex.stable.update;

import com.evdavex.stable.update2.AppUtils;
import com.evdavex.stable.update4.UpdateTask;
import com.evdavex.stable.update3.WidgetInfo;
import com.evdavex.stable.update3.WidgetList;
import com.uzmap.pkg.uzkit.fineHttp.RequestParam;
import com.uzmap.pkg.uzkit.request.HttpClient;
import com.uzmap.pkg.uzkit.request.HttpParams;
import com.uzmap.pkg.uzkit.request.HttpResult;
import com.uzmap.pkg.uzkit.request.Request;
import com.uzmap.pkg.uzkit.request.RequestCallback;

import java.util.List;

/**执行智能更新帮助类- 调用MAM业务。该类为更新API设计，非
 * app业务API，
 */
@SuppressWarnings("unused")
public class SmartUpdateClient {

	private WidgetList resultHolder;
	private UpdateTask resultListener;

	private com.evdavex.stable.update4.UpdateStateListener listener;

	/**
	 * 设置回调
	 * @param listener
	 *            - 回调函数
	 */
	public void setListener(
			com.evdavex.stable.update4.UpdateStateListener listener) {
		this.listener = listener;
	}

	private com.evdavex.stable.update2.DeviceAndAppInfo config;
	
	/**
	 * Read once per instance from the static getApiVersion. It is passed to the request builder,
	 * and a non-null value makes the body go through transToAESBody.
	 */
	String appKey = com.evdavex.stable.update2.DeviceAndAppInfo.getApiVersion();

	public SmartUpdateClient(com.evdavex.stable.update2.DeviceAndAppInfo config) {
		this.config = config;
		resultHolder = new WidgetList();
		resultListener = new UpdateTask(config) {

			@Override
			public void onConfirmRequest(com.evdavex.stable.update4.UpdateConfirmCallback callback) {
				// With no listener, the confirmation is granted at once by passing true.
				if (listener == null) {
					callback.onConfirm(true);
				} else {
					// 回调方式通知应用
					listener.onConfirmRequest(callback);
				}
			}

			@Override
			public void onUpdateResult(boolean success,
					WidgetInfo current) {
				if (listener != null) {
					listener.onUpdateResult(success, current);
				}
			}
			
			@Override
			public void onPatchListLoaded(List<WidgetInfo> allInfos) {
				if (listener != null) {
					listener.onPatchListLoaded(allInfos);
				}
			}
			
			@Override
			public void onUpdateProgress(int total, int cur, int netFlow, double progress, String info) {
				if (listener != null) {
					listener.onUpdateProgress(total, cur, netFlow, progress, info);
				}
			}

		};
	}

	/**
	 * Checks smart update.
	 */
	public void checkSmartUpdate() {

		String host = config.getHost();

		String checkUrl = host + "/AM_Service_API/CheckSmartUpdate_s";

		RequestParam params = RequestParam
				.builder(config.getBaseUrl(), appKey);
		params.setTag("checkSmartUpdate");
		params.setUrl(checkUrl);
		params.setMethod(1);
		params.setEscape(false);
		params.setRqValue("systemType", config.getOsType());
		params.setRqValue("incNo", "" + config.getChannelId());
		// versionCode is sent only for SDK builds; the other fields go out on every request.
		if (config.isSdkBuild()) {
			params.setRqValue("versionCode",
					"" + config.getAppVersionCode());
		}

		params.setRqValue("appVersion", "" + config.getAppVersionName());

		if (appKey != null) {
			params.transToAESBody();
		}

		Request request = HttpParams.toRequest(params,
				HttpClient.instance());

		request.addCallback(new RequestCallback() {

			@Override
			public void onFinish(HttpResult results) {
				// Native SDK configurations ignore the reply entirely, so nothing is logged or
				// updated for them.
				if (config.isNativeSdk()) {
					return ;
				}

				AppUtils.logInfo("MamClient checkSmartUpdate result: " + results);

				if (!results.success()) {
					return;
				}

				List<WidgetInfo> modules = com.evdavex.stable.update5.MamClient.parseSmartUpdatePackages(results);

				// A null or empty package list leaves the previous list and task untouched.
				// Otherwise the list is replaced and the update starts.
				if (modules != null && modules.size() > 0) {
					resultHolder.clear();
					resultHolder.addAll(modules);
					resultListener.setPatchProvider(resultHolder);
					resultListener.startUpdate();
				}
			}
		});

		// The request is sent only after its callback is attached, and the method returns without
		// waiting for the reply.
		HttpClient.instance().request(request);
	}
}
