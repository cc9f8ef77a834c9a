/*
 * Contract for forwarding an Activity's resume, pause and destroy calls to a sensor
 * implementation.
 */
package com.ld.smb.common.sensor;

/**
 * 传感器控制器接口
 */
public interface SensorController {
    void onResume();

    void onPause();

    void onDestroy();
}
