/*
 * Turns accelerometer readings into a device orientation snapped to 0, 90, 180 or 270 degrees, and
 * passes it to subclasses through the abstract onSensorChanged(float) only when it changes. start
 * registers for readings and stop unregisters; stop needs start to have run, since only start gets
 * the SensorManager.
 */
package com.jalvatra.videosdk.manager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public abstract class CameraRotationListener implements SensorEventListener {

    private Context mContext;
    private SensorManager sensorManager;
    private Sensor sensor;
    /**
     * Last reported orientation; it starts at 0, so a first reading near 0 is not reported.
     */
    private float newOrientation = 0;
    private static final int _DATA_X = 0;
    private static final int _DATA_Y = 1;
    private static final int _DATA_Z = 2;

    /**
     * Degrees of tolerance around each right angle; readings outside every band are ignored.
     */
    private float offSet = 10f;

    public CameraRotationListener(Context mContext) {
        this.mContext = mContext;
    }

    public void start() {
        if (sensorManager == null) {
            sensorManager = (SensorManager) mContext
                    .getSystemService(Context.SENSOR_SERVICE);
        }
        // With no accelerometer, sensor stays null and nothing is registered.
        if (sensorManager != null && sensor == null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        if (sensor != null && sensorManager != null) {
            sensorManager.registerListener(this, sensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values;
        float x = -values[_DATA_X];
        float y = -values[_DATA_Y];
        float z = -values[_DATA_Z];
        // Squared length of gravity in the screen plane, compared against z squared below.
        float magnitude = x * x + y * y;
        int orientation = 0;

        // Don't trust the angle if the magnitude is small compared to the z value
        if (magnitude * 4 >= z * z) {
            // radians to degrees
            float angle = (float) Math.atan2(-y, x) * 57.29578F;
            // E.g. an angle of 0 gives 90, and an angle of 135 gives -45, which normalizes to 315.
            orientation = 90 - Math.round(angle);
            // normalize to 0 - 359 range
            while (orientation >= 360) {
                orientation -= 360;
            }
            while (orientation < 0) {
                orientation += 360;
            }
        }
        // When the z check fails, orientation stays 0 and snaps to 0.
        int newOrientation1 = 0;
        // With the default offset of 10, readings from 80 to 100 snap to 90, 355 and 8 snap to 0,
        // and 45 falls in no band and is dropped.
        if ((orientation <= 0 + offSet) || (orientation >=
                360 - offSet)) {
            newOrientation1 = 0;
        } else if ((orientation <= 90 + offSet) && (orientation
                >= 90 - offSet)) {
            newOrientation1 = 90;
        } else if ((orientation >= 180 - offSet) && (orientation
                <= 180 + offSet)) {
            newOrientation1 = 180;
        } else if ((orientation >= 270 - offSet) && (orientation
                <= 270 + offSet)) {
            newOrientation1 = 270;
        } else {
            return;
        }

        // Only a change is reported.
        if (newOrientation == newOrientation1)
            return;
        newOrientation = newOrientation1;
        onSensorChanged(newOrientation);

    }

    public void setOffSet(float offSet) {
        this.offSet = offSet;
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    public abstract void onSensorChanged(float orientation);
}
