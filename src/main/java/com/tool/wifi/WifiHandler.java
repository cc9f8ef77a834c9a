/*
 * Public entry point that forwards every call to a package-private WifiInsideManager built from
 * the given context, so code outside the package can drive scanning. The listener and MAC map pass
 * straight through to that manager, and setWifi swaps the delegate that all later calls reach.
 */
package com.tool.wifi;

import android.content.Context;
import android.os.CountDownTimer;

import java.util.Map;

/**
 *
 * wifi扫描处理类，用来外部控制wifi扫描
 */

public class WifiHandler implements WifiController {

    private WifiInsideManager wifi = null;

    /**
     * Building the manager here already turns Wi-Fi on if it is off.
     */
    public WifiHandler(Context ctx) {
        wifi = new WifiInsideManager(ctx);
    }

    public WifiInsideManager getWifi(){
        return this.wifi;
    }

    public void setWifi(WifiInsideManager wifi){
        this.wifi = wifi;
    }

    /**
     * The manager hands this listener to its receiver only in onResume, so set it before calling
     * onResume.
     */
    public void setWifiResultListener(WifiResultListener wifiResultListener) {
        this.wifi.setWifiResultListener(wifiResultListener);
    }

    /**
     * Unlike the listener, the map reaches the receiver at once.
     */
    public void setMacs(Map<String, String> macs) {
        this.wifi.setMacs(macs);
    }

    @Override
    public boolean onStart() {
        return this.wifi.onStart();
    }

    @Override
    public boolean onStart(CountDownTimer timer){
        return this.wifi.onStart(timer);
    }

    @Override
    public void onStop() {
        this.wifi.onStop();
    }

    @Override
    public void onResume() {
        this.wifi.onResume();
    }

    @Override
    public void onPause() {
        this.wifi.onPause();
    }

    @Override
    public void onDestroy() {
        this.wifi.onDestroy();
    }
}
