/*
 * Turns accelerometer readings into shake notifications and also offers one-shot vibration
 * helpers, all through a lazily created singleton bound to the application context. Adding the
 * first listener starts the accelerometer at game rate, and removing the last one stops it, with
 * the active flag recording which state applies. Each reading at least 70 ms after the last
 * accepted one is compared with it; a fast enough change plays a short vibration pattern and calls
 * every listener from a copied list. The vibrator is fetched on first use by cancelVibration,
 * which each vibration path calls before vibrating.
 */
package com.evdavex.stable.device;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Vibrator;

import com.evdavex.stable.util.ContextUtils;

import java.util.ArrayList;
import java.util.List;

public class ShakeDetector implements SensorEventListener {

	private List<ShakeListener> listeners = new ArrayList<>();
	
	public final void addListener(ShakeListener listener) {
		if (listener == null) {
			return;
		}
		synchronized (listeners) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
			// The sensor is started only while inactive, so repeated adds do not register twice.
			if (!isActive()) {
				startSensor();
			}
		}
	}
	
	public final void removeListener(ShakeListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
			// Emptiness is checked after removal, so removing from an already empty list calls
			// stopSensor again, which only unregisters and clears the flag.
			if (listeners.isEmpty()) {
				stopSensor();
			}
		}
	}

	private Context context;
	private SensorManager sensorManager;
	private Vibrator vibrator;

	private static ShakeDetector instance;

	protected void setActive(boolean active) {
		this.active = active;
	}

	public boolean isActive() {
		return active;
	}

	private boolean active;

	private ShakeDetector(Context context) {
		this.context = context.getApplicationContext();
	}

	public static final ShakeDetector getInstance(Context context) {
		if (instance == null) {
			instance = new ShakeDetector(context);
		}
		return instance;
	}

	private void handleShake() {
		if (listeners.isEmpty()) {
			return;
		}
		cancelVibration();
		if (vibrator != null) {
			// The pattern waits 100 ms, vibrates 300, pauses 100 and vibrates 300; -1 plays it
			// once without repeating.
			vibrator.vibrate(new long[] { 100, 300, 100, 300 }, -1);
		}
		synchronized (listeners) {
			for (ShakeListener listener : new ArrayList<>(listeners)) {
				listener.onShake();
			}
		}
	}
	
	private long lastTime;
	private float lastX, lastY, lastZ;

	@Override
	public void onSensorChanged(SensorEvent event) {
		long currentTime = System.currentTimeMillis();
		long diffTime = currentTime - lastTime;
		// Readings under 70 ms apart are dropped without updating lastTime or the stored axes.
		if (diffTime < 70) {
			return;
		}
		lastTime = currentTime;
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		float deltaX = x - lastX;
		float deltaY = y - lastY;
		float deltaZ = z - lastZ;
		lastX = x;
		lastY = y;
		lastZ = z;
		// The change in acceleration is scaled per millisecond: a change of magnitude 21 over 70
		// ms gives 21 / 70 * 10000 = 3000, just enough to count as a shake.
		double velocity = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / diffTime * 10000;
		if (velocity >= 3000) {
			handleShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	private void startSensor() {
		if (sensorManager == null) {
			try {
				sensorManager = ContextUtils.getSensorManager(context);
			} catch (Exception e) {}
		}
		Sensor sensor = null;
		if (sensorManager != null) {
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		if(sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
		// The flag is set even when no manager or accelerometer was obtained, so later adds do not
		// retry.
		setActive(true);
	}

	private void stopSensor() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
		setActive(false);
	}

	private void cancelVibration() {
		if (vibrator == null) {
			try {
				vibrator = ContextUtils.getVibrator(context);
				if (!vibrator.hasVibrator()) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			vibrator.cancel();
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the value that vibrateTick uses as an amplitude: heavy 200, medium 155, light 75,
	 * and -1 for null or any other label.
	 */
	private int strengthToDuration(String strength) {
		if (strength == null) {
			return -1;
		}
		switch (strength) {
            case "heavy": {
                return 200;
            }
            case "medium": {
                return 155;
            }
            case "light": {
                return 75;
            }
            default: {
                return -1;
            }
		}
	}

	public void vibrateForStrength(String strength) {
		int amplitude = strengthToDuration(strength);
		vibrateTick(amplitude);
	}

	public void vibrateTick(int amplitude) {
		// Ticks always last 15 ms; only the amplitude varies.
		vibrateWithAmplitude(15, amplitude);
	}
	
	public void vibrateLong() {
		// 400 ms at the device's default strength, since -1 bypasses the amplitude path.
		vibrateWithAmplitude(400, -1);
	}

	public void vibrateWithAmplitude(long duration, int amplitude) {
		if (duration <= 0) {
			return;
		}
		cancelVibration();
		if (vibrator != null) {
			// An amplitude is applied only when positive and on Android O or later; otherwise the
			// vibration runs at default strength, so "light" gives 15 ms at 75 while an unknown
			// label gives a plain 15 ms vibrate.
			if (amplitude > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				VibrationCompat.vibrateOneShot(vibrator, duration, amplitude);
			} else {
				vibrator.vibrate(duration);
			}
		}
	}

}
