/*
 * Caches display metrics, touch slop and package info in one lazily created instance, while
 * orientation, density, status bar height and the debug flag live in static fields. getOrCreate
 * must run with a Context before getInstance returns anything but null. Its constructor overwrites
 * the static density with the context's metrics. Package queries go through getAppInfoHolder,
 * which asks PackageInfoReader for the holder on first use.
 */
package com.evdavex.stable.web2;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;

import com.evdavex.stable.device2.StatusBarUtils;
import com.evdavex.stable.layout.LayoutDirection;
import com.evdavex.stable.util.DeviceInfo;
import com.evdavex.stable.util.PackageInfoHolder;
import com.evdavex.stable.util.PackageInfoReader;

/**
 * Holds static display and package information of the application.
 */
public class AppEnvironment {
	private static int statusBarHeight;

	private static AppEnvironment instance;

	private PackageInfoHolder appInfoHolder;

	public static AppEnvironment getOrCreate(Context context) {
		// Only the first call builds the instance; later calls return it and ignore their context.
		if (instance == null) {
			instance = new AppEnvironment(context);
		}

		return instance;
	}

	public static AppEnvironment getInstance() {
		return instance;
	}

	public static boolean isLandscape() {
		// Counts as landscape only for orientation values 0 and 2. The start value
		// SCREEN_ORIENTATION_UNSPECIFIED is -1, so this reads false until setOrientation stores
		// one of them.
		return orientation == 2 || orientation == 0;
	}

	/**
	 * Starts as the system display density and is replaced by the context's density when setup
	 * runs.
	 */
	public static float density = Resources.getSystem().getDisplayMetrics().density;

	public int screenHeight, screenWidth;

	public int densityDpi;

	public int toolbarHeight;

	public int touchSlop;

	private DisplayMetrics displayMetrics;

	private static int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

	public static int dpToPx(int dp) {
		return Math.round(density * dp);
	}

	public static int pxToDp(int px) {
		// Adding 0.49 before rounding pushes most fractions up. At density 3, 1 px gives 0.333 +
		// 0.49 = 0.823, which rounds to 1 dp instead of 0.
		return Math.round(px / density + 0.49f);
	}

	private AppEnvironment(Context context) {
		setup(context);
	}

	/**
	 * Returns the application info.
	 */
	public ApplicationInfo getApplicationInfo() {
		return getAppInfoHolder().getApplicationInfo();
	}

	public String getConfig(String key) {
		return getAppInfoHolder().getConfig(key);
	}

	/**
	 * Returns the package info.
	 */
	public PackageInfo getPackageInfo() {
		return getAppInfoHolder().getPackageInfo();
	}

	public boolean isInstalled() {
		return getAppInfoHolder().isInstalled();
	}

	public boolean isUpdated() {
		return getAppInfoHolder().isUpdated();
	}

	/**
	 * Returns true if the version name is "0.0.0".
	 */
	public boolean isVersionUnknown() {
		return "0.0.0".equals(getVersionName());
	}

	public boolean isDebuggable() {
		return getAppInfoHolder().isDebuggable();
	}

	public String getDataDir() {
		return getApplicationInfo().dataDir;
	}

	/**
	 * Returns the versionCode.
	 */
	public int getVersionCode() {
		return getPackageInfo().versionCode;
	}

	/**
	 * Returns the versionName.
	 */
	public String getVersionName() {
		return getPackageInfo().versionName;
	}

	private void setup(Context context) {
		DisplayMetrics metrics = LayoutDirection.getDisplayMetrics(context);
		displayMetrics = metrics;
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;
		density = metrics.density;
		densityDpi = metrics.densityDpi;

		ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();
		// 45 dp converted to pixels, e.g. 90 at density 2.
		toolbarHeight = (int) (density * 45);

		statusBarHeight = StatusBarUtils.getNightModeType(context);
		loadDebugFlag(context);
	}

	private void loadDebugFlag(Context context) {
		debugMode = DeviceInfo.isTv();
	}

	public static void setStatusBarHeight(int newHeight) {
		if (statusBarHeight != newHeight) {
			statusBarHeight = newHeight;
		}
	}

	public static void setOrientation(final int val) {
		if (orientation != val) {
			orientation = val;
		}
	}

	public static boolean debugMode = false;

	public PackageInfoHolder getAppInfoHolder() {
		// Fetched once and reused for every later package, version and config query.
		if (appInfoHolder == null) {
			appInfoHolder = PackageInfoReader.getInstance().getInfoHolder();
		}
		return appInfoHolder;
	}
}
