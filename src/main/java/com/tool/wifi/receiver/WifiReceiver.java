/*
 * Handles scan-result broadcasts. It fetches the latest results from WifiManager, reports the full
 * list, and then takes each result at or above the RSSI floor. When that result's BSSID is a key
 * in the macs map, it restarts the no-match countdown and reports that network. If the countdown
 * runs out, timeOut ms after onStart or after the last match, the listener gets onNothing.
 */
package com.tool.wifi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.CountDownTimer;

import com.tool.wifi.WifiResultListener;
import com.tool.wifi.config.WifiConfigs;

import java.util.List;
import java.util.Map;

/**
 *
 * wifi扫描广播接收者
 */

public class WifiReceiver extends BroadcastReceiver {

    private WifiManager wifiManager = null;
    private Map<String, String> macs = null;

    /**
     * The duration is fixed when this receiver is constructed, but onFinish reports the value
     * current at the time it finishes.
     */
    private CountDownTimer timer = new CountDownTimer(WifiConfigs.getInstance().getTimeOut(), 1000) {
        @Override
        public void onTick(long millisUntilFinished) {}

        @Override
        public void onFinish() {
            if(wifiResultListener != null){
                wifiResultListener.onNothing(WifiConfigs.getInstance().getTimeOut());
            }
        }
    };

    private WifiResultListener wifiResultListener = null;

    /**
     * Without a WifiManager, onReceive does nothing.
     */
    public WifiReceiver() {}

    public WifiReceiver(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (wifiManager != null) {
            List<ScanResult> results = wifiManager.getScanResults();

            // An empty or null result list produces no callbacks, and the countdown keeps running.
            if (results != null && results.size() != 0) {
                if (wifiResultListener != null) {
                    wifiResultListener.onResult(results);
                }

                for (int i = 0; i < results.size(); i++) {
                    ScanResult result = results.get(i);

                    if (result.level >= WifiConfigs.getInstance().getRssiRange()) {
                        if (macs != null && macs.size() != 0) {
                            // Only the presence of the key matters; a BSSID mapped to null counts
                            // as no match.
                            String name = macs.get(result.BSSID);
                            if (name != null) {
                                // The countdown restarts once for each matching result, so several
                                // matches in one scan restart it several times.
                                reset();
                                if (wifiResultListener != null) {
                                    wifiResultListener.onResult(result.SSID, result.BSSID, result.level);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void reset(){
        // Cancelling first makes start count from the full duration again instead of continuing
        // the old countdown.
        timer.cancel();
        timer.start();
    }

    public void setWifiResultListener(WifiResultListener wifiResultListener) {
        this.wifiResultListener = wifiResultListener;
    }

    public void setMacs(Map<String, String> macs) {
        this.macs = macs;
    }

    public void onStart(){
        reset();
    }

    public void onStop(){
        timer.cancel();
    }
}
