package com.evtetec.disneylife.framework;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Counts shakes from accelerometer events: a shake is an acceleration above SHAKE_THRESHOLD_GRAVITY
 * g, at least SHAKE_SLOP_TIME_MS after the last one; the count starts again after
 * SHAKE_COUNT_RESET_TIME_MS without a shake. The listener gets the running count
 * (BaseActivity.handleShakeEvent).
 */
public class ShakeDetector implements SensorEventListener {

    private static final float SHAKE_THRESHOLD_GRAVITY = 2.7F;
    private static final int SHAKE_SLOP_TIME_MS = 500;
    private static final int SHAKE_COUNT_RESET_TIME_MS = 3000;
    private static final float GRAVITY_EARTH = 9.80665F;

    public interface OnShakeListener {
        void onShake(int count);
    }

    private OnShakeListener _listener;
    private long _shakeTimestamp;
    private int _shakeCount;

    public void setOnShakeListener(OnShakeListener listener) {
        _listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (_listener == null || event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        float gX = event.values[0] / GRAVITY_EARTH;
        float gY = event.values[1] / GRAVITY_EARTH;
        float gZ = event.values[2] / GRAVITY_EARTH;
        double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
        if (gForce > SHAKE_THRESHOLD_GRAVITY) {
            long now = System.currentTimeMillis();
            if (_shakeTimestamp + SHAKE_SLOP_TIME_MS > now) {
                return;
            }
            if (_shakeTimestamp + SHAKE_COUNT_RESET_TIME_MS < now) {
                _shakeCount = 0;
            }
            _shakeTimestamp = now;
            _shakeCount++;
            _listener.onShake(_shakeCount);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
