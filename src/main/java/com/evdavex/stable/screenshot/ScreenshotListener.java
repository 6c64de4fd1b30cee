/*
 * Callback that receives the path of each detected screenshot.
 */
package com.evdavex.stable.screenshot;

public interface ScreenshotListener {
	public void onScreenshot(String path);
}
