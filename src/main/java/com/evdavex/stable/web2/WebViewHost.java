/*
 * Contract for a hosted web view. It covers page loading and navigation through history, script
 * execution, scrolling, timers, cache and history control, and adding extra views with ids and
 * fixed or front placement. It also binds a bridge for a URI and exposes the frame config and the
 * result of the last operation.
 */
package com.evdavex.stable.web2;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.evdavex.stable.frame2.WebConfig;
import com.evdavex.stable.json2.PageHost;
import com.evdavex.stable.util2.LoadOptions;

import java.util.Map;

/**
 * Operations of a hosted web view.
 */
public interface WebViewHost extends PageHost {
	void attachView(View topBar);

	void addView(View topBar, ViewGroup.LayoutParams layoutParams, String id,
			boolean fixed, boolean front);

	void bindBridge(String uri, LoadOptions options);

	void executeScript(String target, String finishedCode, String scriptContent);

	void setBackEnabled(boolean enable);

	boolean canGoBack();

	boolean canGoBackOrForward(int step);

	boolean canGoForward();

	void clearCache(boolean force);

	void clearHistory();

	void destroy();

	boolean isLoading();

	void onPageReady();

	Bitmap getFavicon();

	int getProgress();

	String getTitle();

	String getUrl();

	void goBack();

	void goBackOrForward(int step);

	void goForward();

	void loadData(String data, String mimeType, String charset);

	void loadDataWithBaseURL(String baseUrl, String data, String mimeType,
			String charset, String historyUrl);

	void loadUrl(String url, Map<String, String> headers);

	OperationResult getLastResult();

	boolean pageDown(boolean bottom);

	boolean pageUp(boolean top);

	void pause();

	void pauseTimers();

	void reload();

	void resumeTimers();

	void setHorizontalScrollBarEnabled(boolean enable);

	void setOverScrollMode(int mode);

	void setVerticalScrollBarEnabled(boolean enable);

	void stopLoading();

	WebConfig getFrameHost();

	boolean isAttached();
}
