/*
 * Turns accelerometer readings into shake events for registered listeners. enable and disable only
 * take effect when the configuration is in QA mode with report-on-shake turned on; they then
 * register or unregister the sensor listener through resume and pause. Each sampled reading is
 * compared with the previous sample, and a fast enough change, at most once per second, is
 * dispatched to every listener. The listener list and the dispatch loop share the ShakeDetector
 * class lock.
 */
package com.norvavo.android.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.norvavo.android.Applause;
import com.norvavo.android.config.Configuration;

import ext.com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Simple listener for device shake motions.
 */
public class ShakeDetector {

    @Inject
    ShakeDetector(Context context,
            Configuration configuration) {
        this.configuration = configuration;
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Speed is the change in x+y+z divided by the milliseconds elapsed, times 10000; a reading
     * counts as a jolt only above 800.
     */
    private static final int FORCE_THRESHOLD = 800;
    /**
     * Readings that arrive 150 ms or less after the last sampled one are skipped entirely.
     */
    private static final int TIME_THRESHOLD = 150;
    /**
     * If no jolt has happened in the last 500 ms, the jolt counter resets.
     */
    private static final int SHAKE_TIMEOUT = 500;
    /**
     * More than 1000 ms must pass between two dispatched shakes.
     */
    private static final int SHAKE_DURATION = 1000;
    /**
     * With a count of one, the first jolt outside the 1000 ms window dispatches.
     */
    private static final int SHAKE_COUNT = 1;

    private long mLastShake;
    private long mLastForce;
    private long mLastTime;
    /**
     * Baselines start at -1 and timestamps at zero, so the first reading gives a huge time gap and
     * a tiny speed, and only records the baseline.
     */
    private float mLastX = -1.0f;
    private float mLastY = -1.0f;
    private float mLastZ = -1.0f;
    private int mShakeCount = 0;

    boolean enabled = false;
    private boolean listening = false;
    private List<OnDeviceShakenListener> deviceShakenListeners = Collections.synchronizedList(new ArrayList<OnDeviceShakenListener>());
    private Configuration configuration;
    private SensorManager sensorManager;

    /**
     * Not guaranteed to be called but even if not, no
     * big deal.
     */
    @Override
    protected void finalize() {
        disable();
        try {
            super.finalize();
        } catch(Throwable t) {
        }
    } /* finalize() */

    public interface OnDeviceShakenListener {
        boolean onDeviceShaken();
    }

    public void addOnDeviceShakenListener(OnDeviceShakenListener dsl) {
        if (dsl == null) {
            throw new IllegalArgumentException("Listener must not be null");
        }

        // Uses the same lock as dispatchDeviceShaken, so a listener cannot be added while the list
        // is being iterated.
        synchronized (ShakeDetector.class) {
            deviceShakenListeners.add(dsl);
        }
    }
    
    public void enable() {
        setEnabled(true);
    }
    
    public void disable() {
        setEnabled(false);
    }
    
    void setEnabled(boolean enabled) {
        // only auto-enable reporting on shakes in QA mode
        if (configuration.mode == Applause.Mode.QA && configuration.reportOnShakeEnabled) {
            this.enabled = enabled;
            if(enabled) {
                resume();
            } else {
                pause();
            }
        }
    }
    
    /**
     * Stops listening to the accelerometer.
     */
    public void pause() {
        // The listening flag stops pause and resume from unregistering or registering twice.
        if (listening) {
            sensorManager.unregisterListener(sensorListener);
            listening = false;
        }
    }
    
    /**
     * Starts listening to the accelerometer if enabled and not already listening.
     */
    public void resume() {
        if ((enabled) && (!listening)) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            listening = true;
        }
    }
    
    private final SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            long now = java.lang.System.currentTimeMillis();

            // Example: after a jolt at t=1000, a reading at t=1600 is past the 500 ms timeout, so
            // the count resets.
            if((now - mLastForce) > SHAKE_TIMEOUT) {
                mShakeCount = 0;
            }

            if((now - mLastTime) > TIME_THRESHOLD) {
                long diff = now - mLastTime;
                // Example: two readings 160 ms apart whose x+y+z sums differ by 15 give 15 / 160 *
                // 10000 = 937.5, which is above 800 and counts as a jolt. A change of 12 over the
                // same gap gives 750 and does not count. The long diff is promoted to float, so
                // the division does not truncate.
                float speed = Math.abs(x + y + z - mLastX - mLastY - mLastZ) / diff * 10000;

                if (speed > FORCE_THRESHOLD) {
                    if ((++mShakeCount >= SHAKE_COUNT) && (now - mLastShake > SHAKE_DURATION)) {
                        mLastShake = now;
                        mShakeCount = 0;
                        dispatchDeviceShaken();
                    }
                    // mLastForce is refreshed even when the 1000 ms gap blocks dispatch, which
                    // keeps the count from resetting during a continuous shake.
                    mLastForce = now;
                }

                // The baseline only moves when a reading is sampled, so skipped readings do not
                // shift it.
                mLastTime = now;
                mLastX = x;
                mLastY = y;
                mLastZ = z;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        private void dispatchDeviceShaken() {
            synchronized (ShakeDetector.class) {
                // Listeners run in the order they were added, while the class lock is held; their
                // return values are ignored.
                for (OnDeviceShakenListener dsl : deviceShakenListeners) {
                    dsl.onDeviceShaken();
                }
            }
        }
    };
}
