/*
 * Process-wide sensor settings that SensorInsideManager reads at each resume. The holder class
 * creates the single instance on the first getInstance call. Setters return that instance, so
 * calls chain, e.g. getInstance().setType(a, b).setSensorDelay(d).
 */
package com.ld.smb.common.sensor.config;

import android.hardware.SensorManager;

/**
 * 传感器配置类，默认不指定传感器类型，采样频率为SENSOR_DELAY_UI
 */
public class SensorConfigs {

    private int[] type = null;
    private int sensorDelay = SensorManager.SENSOR_DELAY_UI;

    public static SensorConfigs getInstance() {
        return SensorConfigsHolder.configs;
    }

    private static class SensorConfigsHolder {
        private static SensorConfigs configs = new SensorConfigs();
    }

    public int[] getType() {
        return type;
    }

    /**
     * Calling this with no arguments stores an empty array, so no sensor is registered. Null takes
     * the other branch in onResume.
     */
    public SensorConfigs setType(int... type) {
        this.type = type;
        return this;
    }

    public int getSensorDelay() {
        return sensorDelay;
    }

    public SensorConfigs setSensorDelay(int sensorDelay) {
        this.sensorDelay = sensorDelay;
        return this;
    }
}
