/*
 * Holds one access point's name, MAC, last raw RSSI and a smoothed RSSI. calRssiAverage damps each
 * reading against the previous raw value and writes it into a five-slot circular byte buffer. Once
 * the last slot has been written, it returns the buffer's mean from MathUtils. Until then it
 * returns rssiAfter, which starts at -100 and changes only through its setter.
 */
package com.tool.wifi.bean;

import com.tool.wifi.util.MathUtils;

/**
 *
 * wifi消息对象，用来记录某一个wifi的信息
 */

public class Wifi {

    private String name;
    private String mac;

    private int length = 5;
    private int index = 0;

    private int rssi = 0;
    private float rssiAfter = -100;

    private byte[] rssis = new byte[length];
    private byte[] scanRecord;

    /**
     * Moves at most a quarter of the step when it exceeds 3; e.g. stored -60, new -72 gives -60 -
     * 12/4 = -63. The first reading (nothing stored yet) is taken as it is.
     */
    private float calRssi(int currentRssi){

        int after = currentRssi;
        // An rssi of 0 means no earlier reading. A step of exactly 3 or less is kept as it is;
        // e.g. -60 then -63 stores -63.
        if(rssi != 0 && Math.abs(currentRssi - rssi) > 3){
            if(currentRssi > rssi){
                after = rssi + (currentRssi - rssi)/4;
            }else{
                // Integer division truncates, so -60 then -66 gives -60 - 6/4 = -61.
                after = rssi - (rssi - currentRssi)/4;
            }
        }

        if(index == length){
            index = 0;
        }
        // Zero marks an empty slot, so a damped value of 0 is not stored and the index does not
        // advance.
        if(after != 0){
            rssis[index % length] = (byte)after;
            index ++;
        }


        // The raw reading, not the damped one, becomes the base for the next damping step.
        this.rssi = currentRssi;
        // A non-zero last slot means the buffer has been filled once; after that the mean always
        // covers the latest five stored values.
        if(rssis[length-1] != 0){
            return MathUtils.calAverage(rssis);
        }else{
            return getRssiAfter();
        }
    }

    public float calRssiAverage(int currentRssi){
        return calRssi(currentRssi);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public float getRssiAfter() {
        return rssiAfter;
    }

    public void setRssiAfter(float rssiAfter) {
        this.rssiAfter = rssiAfter;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }

    public void setScanRecord(byte[] scanRecord) {
        this.scanRecord = scanRecord;
    }
}
