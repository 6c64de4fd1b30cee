/*
 * Asks the shared MamClient for update information. For configurations that are not native SDK, a
 * successful result is parsed and passed to the listener.
 */
package com.evdavex.stable.update;

import com.uzmap.pkg.openapi.mam.Results;
import com.uzmap.pkg.openapi.mam.UpdateCallback;

/**
 * 更新检查类- 请求MAM更新服务获取更新信息。
 */
public class UpdateChecker {
	
	private com.evdavex.stable.update4.UpdateCheckListener listener;

	private com.evdavex.stable.update2.DeviceAndAppInfo config;

	public UpdateChecker(com.evdavex.stable.update2.DeviceAndAppInfo config) {
		this.config = config;
	}

	/**
	 * 请求更新
	 */
	public void requestUpdate() {
		com.evdavex.stable.update5.MamClient.getInstance().checkUpdate(new UpdateCallback() {
			
			@Override
			public void onResult(Results results) {
				
				if (config.isNativeSdk()) {
					return ;
				}
				
				if (!results.success()) {
					return ;
				}
				
				// The listener is read when the reply arrives, so one set after requestUpdate
				// still receives it. Without a listener, the data is not parsed at all.
				if (listener != null) {
					//解析result信息
					com.evdavex.stable.update4.ReportResponse configVO = com.evdavex.stable.update3.UpdateParser.parseUpdate(results.data);
					listener.onCheckResult(configVO);
				} 
			}
		}, null);
	}
	
	/**
	 * 设置回调
	 */
	public void setListener(com.evdavex.stable.update4.UpdateCheckListener listener) {
		this.listener = listener;
	}
}
