/*
 * Checks BatteryMonitor and ShakeDetector, both got through getInstance on the plain test
 * Application. Each is fed what Android would send: a battery-low broadcast, or accelerometer
 * samples through Robolectric's ShadowSensorManager. Each listener writes one string into events,
 * and the list's text is compared as a whole.
 */
package com.evdavex.stable.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.List;

/** The battery and shake events that frame2/EventHandlers passes to pages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceEventsTest {
    /**
     * JUnit makes a new test instance per test, so each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    @Test
    public void batteryLowBroadcastReachesTheListener() {
        Application app = RuntimeEnvironment.getApplication();
        BatteryMonitor.getInstance(app).addListener(new BatteryListener() {
            @Override
            public void onBatteryChanged(boolean low, BatteryState state) {
                events.add("low=" + low + " level=" + state.level + " charging=" + state.charging);
            }
        });
        // Level 9 and discharging status should read back as level=9 and charging=false.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW)
                .putExtra(BatteryManager.EXTRA_LEVEL, 9)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        // Broadcasts are delivered on the main looper, so it must idle before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[low=true level=9 charging=false]", events.toString());
    }

    @Test
    public void quickMoveOfTheAccelerometerIsAShake() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is added before the detector is got, so it exists when the detector
        // starts listening.
        shadowSensors.addSensor(accelerometer);
        ShakeDetector.getInstance(app).addListener(new ShakeListener() {
            @Override
            public void onShake() {
                events.add("shake");
            }
        });
        shadowSensors.sendSensorEventToListeners(sample(accelerometer, 1f));
        // The waits between samples are real time.
        Thread.sleep(80);
        shadowSensors.sendSensorEventToListeners(sample(accelerometer, 1.5f));
        // x moving from 1 to 1.5, a change of 0.5, is no shake.
        assertEquals("slow move", "[]", events.toString());
        Thread.sleep(80);
        // From 1.5 to -100 on x, a change of 101.5, is a shake, and it is seen right after the
        // send.
        shadowSensors.sendSensorEventToListeners(sample(accelerometer, -100f));
        assertEquals("[shake]", events.toString());
    }

    private static SensorEvent sample(Sensor sensor, float x) {
        // Only x is set; y and z stay 0.
        return SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {x, 0f, 0f}).build();
    }
}
