/*
 * Swaps between the "file:" and "contents:" URI schemes; the swap back to "file:" only runs when
 * FeatureFlags is enabled.
 */
package com.evdavex.stable.security;

import android.os.Build;

import com.evdavex.stable.config2.FeatureFlags;
import com.evdavex.stable.storage2.PathManager;

public class ContentUri {

	public static final String toContentUri(String uri) {
		return uri.replaceFirst("^file:", "contents:");
	}

	public static final String filePrefix() {
		return "file:";
	}

	public static final String toFileUri(String uri) {
		if(FeatureFlags.isEnabled()) {
			if(uri.startsWith("contents:")) {
				// Above API 10, a storage path found past index zero becomes the start of the URI
				// before the scheme swap.
				if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
					int ps = PathManager.getInstance().indexOfStoragePath(uri);
					if(ps > 0)
						uri = "contents://" + uri.substring(ps);
				}
				uri = uri.replaceFirst("contents:", "file:");
			}
		}
		return uri;
	}

}
