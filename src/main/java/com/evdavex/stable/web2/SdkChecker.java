package com.evdavex.stable.web2;

import com.evdavex.stable.config2.FeatureFlags;

/**
 * Utils to check if the app is in sdk mode.
 */
public final class SdkChecker {
	/**
	 * True only for the exact, case-sensitive build mode "sdk"; a null mode gives false.
	 */
	public final static boolean isSdkMode() {
		return "sdk".equals(FeatureFlags.getBuildMode());
	}
}
