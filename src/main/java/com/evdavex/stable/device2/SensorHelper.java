/*
 * Registers Android sensor listeners for JavaScript callers and sends each reading back as a JSON
 * object with x, y, z, proximity and status fields. registerSensor maps an integer type from 0 to
 * 6 to a sensor and creates at most one listener per type. The listener fields double as the
 * record of what is registered. unregisterSensor removes one listener and interrupts its callback,
 * while stopAll unregisters everything and drops the SensorManager, so the next registerSensor
 * looks it up again. Each inner listener turns raw event values into the shared JSON shape and
 * passes it to its callback's success.
 */
package com.evdavex.stable.device2;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.evdavex.stable.module2.JsCallback;
import com.evdavex.stable.util.ContextUtils;
import com.evdavex.stable.util2.JsonBuilder;
import com.evdavex.stable.web2.AppLifecycle;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class SensorHelper {
    /**
     * Looked up on the first registerSensor and reset to null by stopAll; unregisterSensor uses it
     * directly whenever the matching listener field is set.
     */
    private SensorManager sensorManager;
    /**
     * A null listener field means that type is not registered; a non-null one makes registerSensor
     * return true without registering again.
     */
    private AccelerometerListener accelerometerListener;
    private GyroscopeListener gyroscopeListener;
    private MagneticListener magneticListener;
    private ProximityListener proximityListener;
    private OrientationListener orientationListener;
    private PressureListener pressureListener;
    private StepCounterListener stepListener;

    /**
     * Does nothing when no manager was ever obtained; unlike unregisterSensor, it does not
     * interrupt any callback.
     */
    public void stopAll() {
        if (this.sensorManager != null) {
            this.sensorManager.unregisterListener(this.accelerometerListener);
            this.sensorManager.unregisterListener(this.gyroscopeListener);
            this.sensorManager.unregisterListener(this.magneticListener);
            this.sensorManager.unregisterListener(this.proximityListener);
            this.sensorManager.unregisterListener(this.orientationListener);
            this.sensorManager.unregisterListener(this.pressureListener);
            this.sensorManager.unregisterListener(this.stepListener);
            // Dropping the manager together with the listeners means a later registerSensor starts
            // from a fresh lookup.
            this.sensorManager = null;
            this.accelerometerListener = null;
            this.gyroscopeListener = null;
            this.magneticListener = null;
            this.proximityListener = null;
            this.orientationListener = null;
            this.pressureListener = null;
            this.stepListener = null;
        }

    }

    /**
     * Types are 0 accelerometer, 1 gyroscope, 2 magnetic field, 3 proximity, 4 orientation built
     * from accelerometer plus magnetometer, 5 pressure and 6 step counter. Returns true when a
     * listener for the type is in place after the call, whether it is new or already existed.
     * Returns false for an unknown type, a missing SensorManager or a device without the needed
     * sensor.
     */
    public boolean registerSensor(int sensorType, int rate, JsCallback jsCallback) {
        // A negative rate is replaced with SENSOR_DELAY_GAME.
        if (rate < 0) {
            rate = SensorManager.SENSOR_DELAY_GAME;
        }

        if (this.sensorManager == null) {
            this.sensorManager = ContextUtils.getSensorManager(AppLifecycle.requireInstance().getAppContext());
        }

        // If ContextUtils yields no manager, nothing is registered and the field stays null, so
        // the next call tries the lookup again.
        if (this.sensorManager == null) {
            return false;
        } else {
            Sensor sensor;
            SensorEventListener sensorListener;
            switch (sensorType) {
                case 0:
                    sensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                    if (sensor == null) {
                        return false;
                    }

                    // A repeated request for the same type keeps the first listener and its
                    // callback; the new jsCallback is never used, and true is returned.
                    if (this.accelerometerListener == null) {
                        AccelerometerListener accelerometerListener = new AccelerometerListener(jsCallback);
                        sensorListener = accelerometerListener;
                        this.accelerometerListener = accelerometerListener;
                        // Leaving the switch leads to the shared registerListener call after it,
                        // which uses the caller's rate.
                        break;
                    }

                    return true;
                case 1:
                    sensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
                    if (sensor == null) {
                        return false;
                    }

                    if (this.gyroscopeListener == null) {
                        GyroscopeListener gyroscopeListener = new GyroscopeListener(jsCallback);
                        sensorListener = gyroscopeListener;
                        this.gyroscopeListener = gyroscopeListener;
                        break;
                    }

                    return true;
                case 2:
                    sensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
                    if (sensor == null) {
                        return false;
                    }

                    if (this.magneticListener == null) {
                        MagneticListener magneticListener = new MagneticListener(jsCallback);
                        sensorListener = magneticListener;
                        this.magneticListener = magneticListener;
                        break;
                    }

                    return true;
                case 3:
                    sensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
                    if (sensor == null) {
                        return false;
                    }

                    if (this.proximityListener == null) {
                        ProximityListener proximityListener = new ProximityListener(jsCallback);
                        sensorListener = proximityListener;
                        this.proximityListener = proximityListener;
                        break;
                    }

                    return true;
                case 4:
                    // Orientation needs both sensors; if either is missing, false is returned
                    // before any listener is created.
                    Sensor accelerometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                    if (accelerometer == null) {
                        return false;
                    }

                    sensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
                    if (sensor == null) {
                        return false;
                    }

                    if (this.orientationListener == null) {
                        // One listener is registered on both sensors, so its onSensorChanged
                        // receives interleaved accelerometer and magnetic events and tells them
                        // apart by sensor type.
                        OrientationListener orientationListener = this.orientationListener = new OrientationListener(jsCallback);
                        this.sensorManager.registerListener(orientationListener, accelerometer, rate);
                        this.sensorManager.registerListener(this.orientationListener, sensor, rate);
                        return true;
                    }

                    return true;
                case 5:
                    sensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
                    if (sensor == null) {
                        return false;
                    }

                    if (this.pressureListener == null) {
                        PressureListener pressureListener = new PressureListener(jsCallback);
                        sensorListener = pressureListener;
                        this.pressureListener = pressureListener;
                        // Pressure and step counter always use SENSOR_DELAY_NORMAL and ignore
                        // the caller's rate.
                        this.sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
                        return true;
                    }

                    return true;
                case 6:
                    sensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
                    if (sensor == null) {
                        return false;
                    }

                    if (this.stepListener == null) {
                        StepCounterListener stepCounterListener = new StepCounterListener(jsCallback);
                        sensorListener = stepCounterListener;
                        this.stepListener = stepCounterListener;
                        this.sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
                        return true;
                    }

                    return true;
                default:
                    return false;
            }

            // Only types 0 to 3 reach this line; types 4, 5 and 6 register inside their own cases
            // and return.
            this.sensorManager.registerListener(sensorListener, sensor, rate);
            return true;
        }
    }

    /**
     * Returns without action for an unknown type or a type with no listener. Otherwise it
     * unregisters the listener, clears the field so registerSensor can register that type again,
     * and interrupts the listener's callback.
     */
    public void unregisterSensor(int sensorType) {
        // Declared as UZModuleContext, so whichever listener's JsCallback is found can be
        // interrupted through one variable after the switch.
        UZModuleContext callback = null;
        switch (sensorType) {
            case 0:
                if (this.accelerometerListener == null) {
                    return;
                }

                this.sensorManager.unregisterListener(this.accelerometerListener);
                callback = this.accelerometerListener.getCallback();
                this.accelerometerListener = null;
                break;
            case 1:
                if (this.gyroscopeListener == null) {
                    return;
                }

                this.sensorManager.unregisterListener(this.gyroscopeListener);
                callback = this.gyroscopeListener.getCallback();
                this.gyroscopeListener = null;
                break;
            case 2:
                if (this.magneticListener == null) {
                    return;
                }

                this.sensorManager.unregisterListener(this.magneticListener);
                callback = this.magneticListener.getCallback();
                this.magneticListener = null;
                break;
            case 3:
                if (this.proximityListener == null) {
                    return;
                }

                this.sensorManager.unregisterListener(this.proximityListener);
                callback = this.proximityListener.getCallback();
                this.proximityListener = null;
                break;
            case 4:
                if (this.orientationListener == null) {
                    return;
                }

                // A single unregisterListener(listener) call removes the orientation listener from
                // both the accelerometer and the magnetometer.
                this.sensorManager.unregisterListener(this.orientationListener);
                callback = this.orientationListener.getCallback();
                this.orientationListener = null;
                break;
            case 5:
                if (this.pressureListener == null) {
                    return;
                }

                this.sensorManager.unregisterListener(this.pressureListener);
                callback = this.pressureListener.getCallback();
                this.pressureListener = null;
                break;
            case 6:
                if (this.stepListener == null) {
                    return;
                }

                this.sensorManager.unregisterListener(this.stepListener);
                callback = this.stepListener.getCallback();
                this.stepListener = null;
                break;
            default:
                return;
        }

        // Guards against a listener that was built with a null callback.
        if (callback != null) {
            callback.interrupt();
        }

    }

    private class AccelerometerListener implements SensorEventListener {
        private JsCallback callback;

        public AccelerometerListener(JsCallback callback) {
            this.callback = callback;
        }

        public JsCallback getCallback() {
            return this.callback;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // All three axes are negated before reporting; for example, a raw reading of (0.5,
            // 9.8, 0) is sent as x -0.5, y -9.8 and z -0.0.
            float x = event.values[0] * -1.0F;
            float y = event.values[1] * -1.0F;
            float z = event.values[2] * -1.0F;
            JsonBuilder json = new JsonBuilder();
            json.put("x", x);
            json.put("y", y);
            json.put("z", z);
            json.put("proximity", false);
            json.put("status", true);
            this.callback.success(json.build(), false);
        }
    }

    private class GyroscopeListener implements SensorEventListener {
        private JsCallback callback;

        public GyroscopeListener(JsCallback callback) {
            this.callback = callback;
        }

        public JsCallback getCallback() {
            return this.callback;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Uses the same sign inversion as the accelerometer listener, applied to the
            // gyroscope's rotation rates.
            float x = event.values[0] * -1.0F;
            float y = event.values[1] * -1.0F;
            float z = event.values[2] * -1.0F;
            JsonBuilder json = new JsonBuilder();
            json.put("x", x);
            json.put("y", y);
            json.put("z", z);
            json.put("proximity", false);
            json.put("status", true);
            this.callback.success(json.build(), false);
        }
    }

    private class MagneticListener implements SensorEventListener {
        private JsCallback callback;

        public MagneticListener(JsCallback callback) {
            this.callback = callback;
        }

        public JsCallback getCallback() {
            return this.callback;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Magnetic field values are passed through unchanged, unlike the accelerometer and
            // gyroscope values.
            JsonBuilder json = new JsonBuilder();
            json.put("x", event.values[0]);
            json.put("y", event.values[1]);
            json.put("z", event.values[2]);
            json.put("proximity", false);
            json.put("status", true);
            this.callback.success(json.build(), false);
        }
    }

    private class ProximityListener implements SensorEventListener {
        private JsCallback callback;

        public ProximityListener(JsCallback callback) {
            this.callback = callback;
        }

        public JsCallback getCallback() {
            return this.callback;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            boolean proximity = false;
            // Any distance below 1 counts as near, so a reading of 0.0 reports proximity true and
            // 5.0 reports false. x, y and z are fixed at 0.
            if (event.values[0] < 1.0D) {
                proximity = true;
            }

            JsonBuilder json = new JsonBuilder();
            json.put("x", 0);
            json.put("y", 0);
            json.put("z", 0);
            json.put("proximity", proximity);
            json.put("status", true);
            this.callback.success(json.build(), false);
        }
    }

    private class OrientationListener implements SensorEventListener {
        private JsCallback callback;
        /**
         * gravity and geomagnetic hold the latest reading from each of the two sensors and are
         * zero arrays until that sensor first reports.
         */
        private float[] gravity = new float[3];
        private float[] geomagnetic = new float[3];
        private float[] orientation = new float[3];
        private float[] rotationMatrix = new float[9];

        public OrientationListener(JsCallback callback) {
            this.callback = callback;
        }

        public JsCallback getCallback() {
            return this.callback;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                this.gravity = event.values;
            }

            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                this.geomagnetic = event.values;
            }

            // The inclination matrix is not needed, so null is passed; rotationMatrix and
            // orientation are reused for every event.
            SensorManager.getRotationMatrix(this.rotationMatrix,  null, this.gravity, this.geomagnetic);
            SensorManager.getOrientation(this.rotationMatrix, this.orientation);
            // Only azimuth is converted to degrees, while pitch and roll stay in radians. For
            // example, an azimuth of 1.5708 rad is sent as x -90, and a pitch of 0.5 rad is sent
            // as y -0.5.
            this.orientation[0] = (float) Math.toDegrees(this.orientation[0]);
            JsonBuilder json = new JsonBuilder();
            json.put("x", this.orientation[0] * -1.0F);
            json.put("y", this.orientation[1] * -1.0F);
            json.put("z", this.orientation[2] * -1.0F);
            json.put("proximity", false);
            json.put("status", true);
            this.callback.success(json.build(), false);

        }
    }

    private class PressureListener implements SensorEventListener {
        private JsCallback callback;

        public PressureListener(JsCallback callback) {
            this.callback = callback;
        }

        public JsCallback getCallback() {
            return this.callback;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            JsonBuilder json = new JsonBuilder();
            // A pressure event has only one value, so y and z are reported as 0.
            json.put("x", event.values[0]);
            json.put("y", 0);
            json.put("z", 0);
            json.put("proximity", false);
            json.put("status", true);
            this.callback.success(json.build(), false);
        }
    }

    class StepCounterListener implements SensorEventListener {
        float detectedSteps;
        private float stepCount;
        private JsCallback callback;

        public JsCallback getCallback() {
            return this.callback;
        }

        private void setStepCount(float count) {
            this.stepCount = count;
        }

        public StepCounterListener(JsCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // A step counter event carries the total steps since the last reboot. x is therefore
            // that total, not the steps since registration; for example, 1520 is sent as 1520 even
            // right after listening starts.
            if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
                this.setStepCount(event.values[0]);
            }

            if (event.sensor.getType() == Sensor.TYPE_STEP_DETECTOR && event.values[0] == 1.0D) {
                ++this.detectedSteps;
            }

            JsonBuilder json = new JsonBuilder();
            // A step counter event has only one value, so y and z are reported as 0.
            json.put("x", event.values[0]);
            json.put("y", 0);
            json.put("z", 0);
            json.put("proximity", false);
            json.put("status", true);
            this.callback.success(json.build(), false);
        }
    }
}
