package com.galbedex.base.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇检测：创建即开始监听加速度传感器，stop() 停止。
 * Every reading (at most one per UPDATE_INTERVAL_MS) is reported to the listener as a swing
 * angle: 0 while the phone is held still, otherwise an angle up to MAX_ANGLE degrees that grows
 * with the change of acceleration since the last reading, its sign taken from the sideways
 * (x axis) part of that change.
 */
public class SensorManagerHelper implements SensorEventListener {

    /** Minimum time between two reports, in milliseconds. */
    private static final int UPDATE_INTERVAL_MS = 100;
    /** Acceleration change, in m/s², below which the phone counts as still. */
    private static final float STILL_THRESHOLD = 1.5f;
    /** Degrees of swing per m/s² of change. */
    private static final float DEGREES_PER_UNIT = 3f;
    private static final int MAX_ANGLE = 45;

    private SensorManager sensorManager;
    private OnShakeListener onShakeListener;

    private long lastUpdateTime;
    private float lastX;
    private float lastY;
    private float lastZ;
    private boolean hasLast;

    public interface OnShakeListener {
        void shake(int angle);
    }

    public SensorManagerHelper(Context context) {
        sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        start();
    }

    private void start() {
        if (sensorManager == null) {
            return;
        }
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    /**
     * 停止监听。
     */
    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        hasLast = false;
    }

    public void setOnShakeListener(OnShakeListener listener) {
        onShakeListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long now = System.currentTimeMillis();
        if (now - lastUpdateTime < UPDATE_INTERVAL_MS) {
            return;
        }
        lastUpdateTime = now;
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        if (!hasLast) {
            lastX = x;
            lastY = y;
            lastZ = z;
            hasLast = true;
            return;
        }
        float dx = x - lastX;
        float dy = y - lastY;
        float dz = z - lastZ;
        lastX = x;
        lastY = y;
        lastZ = z;

        int angle = 0;
        double change = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (change >= STILL_THRESHOLD) {
            // The size follows the whole change and the side follows the sideways change, so a
            // mostly vertical shake still swings.
            int side = dx < 0 ? -1 : 1;
            angle = (int) Math.round(change * DEGREES_PER_UNIT);
            angle = Math.max(1, Math.min(MAX_ANGLE, angle)) * side;
        }
        if (onShakeListener != null) {
            onShakeListener.shake(angle);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
