/*
 * Public entry point that creates a SensorInsideManager from a Context and forwards listener setup
 * and the three lifecycle calls to it. The sensor types and the delay are read from SensorConfigs
 * only when onResume runs, so configure them first.
 */
package com.ld.smb.common.sensor;

import android.content.Context;

/**
 * 传感器具体实现类。若要实现扩展传感器功能，开允许实现{@link com.ld.smb.common.sensor.SensorController}接口
 */

public class SensorHandler implements SensorController {

    private SensorInsideManager sensor = null;

    /**
     * 可以通过传入Activity或者Context的方式实例化SensorHandler,因为Activity也是Context的实现类
     *
     * 传统获取Sensor的方式：<br>
     * mSensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);<br>
     * Sensor mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);<br>
     * sensorEvent --> onSensorChanged() --> sensorEvent.values参数
     *
     *
     * @param context 上下文对象Context
     */
    public SensorHandler(Context context) {
        sensor = new SensorInsideManager(context);
    }

    public SensorInsideManager getSensor() {
        return sensor;
    }

    /**
     * Later lifecycle calls go to the new delegate. The old one keeps its registrations unless
     * onPause was called on it before the swap.
     */
    public void setSensor(SensorInsideManager sensor) {
        this.sensor = sensor;
    }

    /**
     * The listener is stored on the current delegate only, so a later setSensor loses it.
     */
    public void setSensorListener(SensorListener sensorListener) {
        sensor.setSensorListener(sensorListener);
    }

    @Override
    public void onResume() {
        sensor.onResume();
    }

    @Override
    public void onPause() {
        sensor.onPause();
    }

    @Override
    public void onDestroy() {
        sensor.onDestroy();
    }
}
