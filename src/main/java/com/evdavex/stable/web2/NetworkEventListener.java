package com.evdavex.stable.web2;

import android.content.Intent;

/**
 * Listener for network change, download complete and home key events.
 */
public interface NetworkEventListener {
	/**
	 * Handle the file download complete event.
	 */
	void onDownloadComplete(Intent downloadInfo);

	/**
	 * Handle the home key event.
	 */
	void onHomeKeyPress(Intent intent);

	/**
	 * Handle the network change event.
	 */
	void onNetworkChanged(boolean available, String networkType);
}
