/*
 * Callback for raw sensor events, accuracy changes and an angle value. SensorInsideManager
 * forwards only the events and the accuracy changes.
 */
package com.ld.smb.common.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

/**
 * 返回值传入一个回调参数
 */
public interface SensorListener {

    void onSensorChanged(SensorEvent sensorEvent);

    void onAngleChanged(float mAngle);

    void onAccuracyChanged(Sensor sensor, int accuracy);
}
