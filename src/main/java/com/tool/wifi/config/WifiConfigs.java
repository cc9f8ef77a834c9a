/*
 * Process-wide scan settings in a single instance, created on first getInstance; setters return
 * that instance so calls can be chained. The scan loop and the receiver read these values each
 * time they use them. The one exception is the receiver's countdown length, which is fixed when a
 * WifiReceiver is constructed.
 */
package com.tool.wifi.config;

/**
 *
 * wifi配置类
 */

public class WifiConfigs {

    /**
     * Set this before a WifiHandler is built, because the receiver's countdown captures it then.
     */
    private long timeOut = 8000;//wifi超时,超过该时间未扫描到macs中的任何一个wifi则回调onNothing
    private int rssiRange = -100;//有效信号强度范围
    private int firstScanTime = 0;//首次扫描的延迟时间
    private int scanTime = 500;//两次wifi扫描的间隔(定位周期)

    public static WifiConfigs getInstance(){
        return WifiConfigs.WifiConfigsHolder.configs;
    }

    public long getTimeOut() {
        return timeOut;
    }

    public WifiConfigs setTimeOut(long timeOut) {
        this.timeOut = timeOut;
        return this;
    }

    public int getRssiRange() {
        return rssiRange;
    }

    public WifiConfigs setRssiRange(int rssiRange) {
        this.rssiRange = rssiRange;
        return this;
    }

    public int getFirstScanTime() {
        return firstScanTime;
    }

    public WifiConfigs setFirstScanTime(int firstScanTime) {
        this.firstScanTime = firstScanTime;
        return this;
    }

    public int getScanTime() {
        return scanTime;
    }

    public WifiConfigs setScanTime(int scanTime) {
        this.scanTime = scanTime;
        return this;
    }

    /**
     * The JVM initializes this holder on first access, which gives lazy, thread-safe creation of
     * the instance.
     */
    private static class WifiConfigsHolder{
        private static WifiConfigs configs = new WifiConfigs();
    }
}
