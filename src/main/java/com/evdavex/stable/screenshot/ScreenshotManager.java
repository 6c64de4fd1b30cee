package com.evdavex.stable.screenshot;

import android.app.Activity;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.evdavex.stable.screencapture.ScreenCapture;
import com.evdavex.stable.util.ActivityUtils;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;
import java.util.List;

public class ScreenshotManager implements ScreenshotListener {
	
	public static final void openWebPageWithParams(Activity activity, com.uzmap.pkg.uzcore.a webView, String savePath, String format, UZModuleContext moduleContext, String region) {
		ScreenCapture.saveView(activity, webView, savePath, format, moduleContext, region);
	}
	
	public static void openWebPageWithScale(Activity activity, com.uzmap.pkg.uzcore.a webView, String region, float saturation, UZModuleContext moduleContext) {
		ScreenCapture.setViewSaturation(activity, webView, region, saturation, moduleContext);
	}

	private Context context;

	private List<ScreenshotListener> listeners = new ArrayList<ScreenshotListener>();

	private ScreenshotObserver observer;
	private boolean observing;

	private static ScreenshotManager instance;

	/**
	 * Once the instance exists, later calls ignore their Context argument.
	 */
	public static ScreenshotManager getInstance(Context context) {
		if (instance == null) {
			instance = new ScreenshotManager(context);
		}
		return instance;
	}

	public ScreenshotManager(Context context) {
		// Keeps only the application context, so the manager holds no Activity.
		this.context = context.getApplicationContext();
	}

	private void startObserving() {
		if (observer == null) {
			observer = new ScreenshotObserver(context.getContentResolver(), this);
		}
		// register returns early when already registered, so repeated starts never register the
		// observer twice.
		observer.register();
		observing = true;
	}

	private void stopObserving() {
		if (observer != null) {
			observer.unregister();
		}
		observing = false;
	}

	public final boolean isObserving() {
		return observing;
	}

	@Override
	public void onScreenshot(String path) {
		String uri = "file://" + path;
		for (ScreenshotListener listener : listeners) {
			listener.onScreenshot(uri);
		}
	}

	public final void addListener(ScreenshotListener listener) {
		if (listener == null) {
			return;
		}
		// Adding the listener and starting the observer happen under one lock, so a concurrent
		// removeListener cannot stop observing between them. A listener already in the list is not
		// added again.
		synchronized (listeners) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
			if (!isObserving()) {
				startObserving();
			}
		}
	}

	public final void removeListener(ScreenshotListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
			// Removing the last listener unregisters the observer. The observer object is kept and
			// registered again by the next addListener.
			if (listeners.isEmpty()) {
				stopObserving();
			}
		}
	}

	/**
	 * Does nothing when no Activity can be resolved from ctx. Otherwise the flag change is posted
	 * through runOnUiThread: enabled sets FLAG_SECURE and false clears it.
	 */
	public static void setSecureFlag(Context ctx, final boolean enabled) {
		final Activity activity = ActivityUtils.getActivity(ctx);
		if (activity == null) {
			return;
		}

		Runnable runnable = new Runnable() {
			public void run() {
				Window window = ActivityUtils.getActivity(activity).getWindow();
				if (!enabled) {
					window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
				} else {
					window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
				}
			}
		};
		ActivityUtils.getActivity(activity).runOnUiThread(runnable);
	}

}
