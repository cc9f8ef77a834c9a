/*
 * Callbacks from scanning: failures, each scan's full list, each configured BSSID match, and a
 * timeout when nothing matched.
 */
package com.tool.wifi;

import android.net.wifi.ScanResult;

import java.util.List;

/**
 *
 * wifi扫描回调
 */

public interface WifiResultListener {

    void onFailure(String error);//扫描结果失败的原因

    void onResult(List<ScanResult> results);//扫描到的所有wifi集合，不是指定的macs

    void onResult(String ssid,String bssid,int rssi);//扫描到的macs中指定的wifi

    void onNothing(long timeout);//指定时间内没有扫描到macs中的任何一个wifi，即找不到任何一个wifi
}
