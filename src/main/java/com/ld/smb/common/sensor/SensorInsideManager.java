/*
 * Registers one SensorEventListener with the system SensorManager on resume and removes it on
 * pause. Each event and each accuracy change is passed straight to the caller's SensorListener.
 * The sensor types and the delay are re-read from the shared SensorConfigs at every onResume, so
 * config changes take effect at the next resume. onDestroy does nothing, so removing the
 * registration depends on onPause.
 */
package com.ld.smb.common.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.ld.smb.common.sensor.config.SensorConfigs;

/**
 * 传感器内部管理类
 */
class SensorInsideManager implements SensorController {

    private Context context = null;
    private SensorManager sensorManager = null;
    private int[] type = null;

    /**
     * A single listener object serves every registered sensor type, so one unregisterListener call
     * in onPause removes all of them. Callers tell events apart by event.sensor.
     */
    private SensorEventListener sensorEventListener = new SensorEventListener() {

        float[] accelerometerValues = new float[3];

        float[] magneticFieldValues = new float[3];

        float[] values = new float[3];

        float[] rotate = new float[9];

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Events that arrive before a SensorListener is set are dropped.
            if (sensorListener != null) {
                sensorListener.onSensorChanged(event);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            if (sensorListener != null) {
                sensorListener.onAccuracyChanged(sensor, accuracy);
            }
        }
    };

    private SensorListener sensorListener = null;

    public SensorInsideManager(Context context) {
        this.context = context;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public void onResume() {
        type = SensorConfigs.getInstance().getType();
        if (type != null) {
            for (int i = 0; i < type.length; i++) {
                // Each configured type is registered separately, with the same listener and the
                // same delay.
                sensorManager.registerListener(sensorEventListener, sensorManager.getDefaultSensor(type[i]),
                                               SensorConfigs.getInstance().getSensorDelay());
            }
        } else {
            sensorManager.registerListener(sensorEventListener, sensorManager.getDefaultSensor(-1),
                                           SensorConfigs.getInstance().getSensorDelay());
        }
    }

    @Override
    public void onPause() {
        // Removes this listener from every sensor it was registered on in onResume.
        sensorManager.unregisterListener(sensorEventListener);
    }

    @Override
    public void onDestroy() {
    }

    public SensorListener getSensorListener() {
        return sensorListener;
    }

    public void setSensorListener(SensorListener sensorListener) {
        this.sensorListener = sensorListener;
    }
}
