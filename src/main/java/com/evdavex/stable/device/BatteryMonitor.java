/*
 * Keeps one process-wide set of BatteryListener objects fed by a single broadcast receiver for
 * battery-changed and battery-low intents. Adding the first listener registers the receiver with
 * the application context, and removing the last one unregisters it, with the listening flag
 * recording which state applies. Each broadcast becomes a fresh BatteryState that is handed to a
 * snapshot of the listeners.
 */
package com.evdavex.stable.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.util.ArrayList;
import java.util.List;

public class BatteryMonitor {
	
	private BroadcastReceiver receiver;

	private boolean listening;

	private Context context;

	private List<BatteryListener> listeners = new ArrayList<>();

	private static BatteryMonitor instance;

	protected void setListening(boolean listening) {
		this.listening = listening;
	}

	public boolean isListening() {
		return listening;
	}

	private BatteryMonitor(Context context) {
		// The long-lived singleton holds the application context rather than whatever context the
		// first caller passed.
		this.context = context.getApplicationContext();
	}

	private void register() {
		// The receiver is created once and reused, so unregister always removes the same instance
		// that register added.
		if (null == receiver) {
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					onBatteryChanged(context, intent);
				}
			};
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction(Intent.ACTION_BATTERY_LOW);
		context.registerReceiver(receiver, filter);
		setListening(true);
	}

	private void unregister() {
		context.unregisterReceiver(receiver);
		setListening(false);
	}

	private void onBatteryChanged(Context context, Intent intent) {
		if (listeners.isEmpty() || intent == null) {
			return;
		}
		String action = intent.getAction();
		// A missing status extra reads as unknown and a missing level as 0; charging counts both
		// the charging and full states.
		int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
		BatteryState state = new BatteryState();
		state.level = level;
		state.charging = charging;
		// Low is true only for the battery-low broadcast; a battery-changed broadcast reports
		// false whatever the level.
		boolean low = Intent.ACTION_BATTERY_LOW.equals(action);
		synchronized (listeners) {
			// Iterating a copy lets a listener add or remove listeners from its callback on this
			// thread without breaking the loop.
			for (BatteryListener listener : new ArrayList<>(listeners)) {
				listener.onBatteryChanged(low, state);
			}
		}
	}

	public void addListener(BatteryListener listener) {
		if (listener == null) {
			return;
		}
		synchronized (listeners) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
			// Registration happens only while not listening, so repeated adds never register the
			// receiver twice.
			if (!isListening()) {
				register();
			}
		}
	}

	public void removeListener(BatteryListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
			if (listeners.isEmpty() && isListening()) {
				unregister();
			}
		}
	}

	/**
	 * The instance is created on the first call; later calls ignore their context argument.
	 */
	public static BatteryMonitor getInstance(Context context) {
		if (instance == null) {
			instance = new BatteryMonitor(context);
		}
		return instance;
	}

}
