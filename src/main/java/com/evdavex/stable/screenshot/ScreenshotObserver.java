/*
 * Watches the external images store and reports new image paths that look like screenshots to its
 * listener. The URI form of onChange accepts only URIs under the images collection. The plain form
 * acts only below Jelly Bean and falls back to the collection URI. lastPath suppresses repeated
 * reports of the same file.
 */
package com.evdavex.stable.screenshot;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.evdavex.stable.util.MediaSaver;

class ScreenshotObserver extends ContentObserver {
	private static final Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	private static final String imagesUriString = imagesUri.toString();
	private boolean registered;
	private ScreenshotListener listener;
	private ContentResolver resolver;
	private String lastPath;

	public ScreenshotObserver(ContentResolver resolver, ScreenshotListener listener) {
		// A null Handler makes onChange run on the calling binder thread, and the synchronized
		// onChange methods serialize that handling.
		super(null);
		this.resolver = resolver;
		this.listener = listener;
	}

	public void register() {
		if (registered) {
			return;
		}
		// Passing true also delivers changes for descendant URIs, so individual image entries
		// notify.
		resolver.registerContentObserver(imagesUri, true, this);
		registered = true;
	}

	public void unregister() {
		if (!registered) {
			return;
		}
		resolver.unregisterContentObserver(this);
		registered = false;
	}

	@Override
	public synchronized void onChange(boolean selfChange, Uri uri) {
		if (uri == null || !uri.toString().startsWith(imagesUriString)) {
			return;
		}
		handleUri(uri);
	}
	
	@Override
	public synchronized void onChange(boolean selfChange) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			return;
		}
		handleUri(imagesUri);
	}

	private boolean handleUri(Uri uri) {
		String path = getPathFromUri(uri);
		if (path == null) {
			return false;
		}

		// Only the single most recent reported path is compared, so several change notifications
		// for one file produce one report.
		if (lastPath != null && lastPath.equals(path)) {
			return false;
		}
		if (isScreenshotPath(path)) {
			lastPath = path;
			if (listener != null) {
				listener.onScreenshot(path);
			}
			return true;
		}

		return false;
	}

	/**
	 * Matches case-insensitively on the segment "screenshots/". For example,
	 * /DCIM/Screenshots/x.png matches while /DCIM/Camera/x.png does not.
	 */
	private boolean isScreenshotPath(String path) {
		path = path.toLowerCase();
		return path.contains("screenshots/");
	}

	private String getPathFromUri(Uri uri) {
		return MediaSaver.getFilePath(uri);
	}
}
