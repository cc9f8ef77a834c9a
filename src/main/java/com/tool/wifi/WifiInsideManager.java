/*
 * Drives periodic Wi-Fi scanning. The constructor turns Wi-Fi on if needed and builds a
 * WifiReceiver, and onResume registers that receiver for scan-result broadcasts and gives it the
 * current listener. onStart arms the receiver's no-match countdown and posts a runnable that calls
 * startScan and reposts itself. onStop removes the runnable and cancels the countdown, and onPause
 * unregisters the receiver.
 */
package com.tool.wifi;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.CountDownTimer;
import android.os.Handler;

import com.tool.wifi.config.WifiConfigs;
import com.tool.wifi.receiver.WifiReceiver;

import java.util.Map;

/**
 *
 * wifi扫描处理类
 */

class WifiInsideManager implements WifiController {

    private Context context = null;
    private WifiManager wifiManager = null;
    private WifiReceiver wifiReceiver = null;
    /**
     * A no-argument Handler binds to the constructing thread's Looper, so the scan runnable runs
     * on that thread.
     */
    private Handler handler = new Handler();

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {

            wifiManager.startScan();

            // The interval is read on every run, so a changed scanTime applies from the next
            // cycle.
            handler.postDelayed(this, WifiConfigs.getInstance().getScanTime());
        }
    };

    private WifiResultListener wifiResultListener = null;

    public WifiInsideManager(Context ctx) {
        this.context = ctx;
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        openWifi();
        wifiReceiver = new WifiReceiver(wifiManager);
    }

    private void initWifi(Context ctx) {
        // Scan results reach the listener only while this registration is in place, that is
        // between onResume and onPause.
        ctx.registerReceiver(wifiReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        wifiReceiver.setWifiResultListener(getWifiResultListener());
    }

    private void openWifi() {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    private void release() {

    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context ctx) {
        this.context = ctx;
    }

    public WifiResultListener getWifiResultListener() {
        return wifiResultListener;
    }

    public void setWifiResultListener(WifiResultListener wifiResultListener) {
        this.wifiResultListener = wifiResultListener;
    }

    public void setMacs(Map<String, String> macs) {
        this.wifiReceiver.setMacs(macs);
    }

    @Override
    public boolean onStart() {
        wifiReceiver.onStart();
        // The first scan waits firstScanTime (0 by default). postDelayed returns false if the
        // handler's looper is exiting.
        return handler.postDelayed(runnable, WifiConfigs.getInstance().getFirstScanTime());
    }

    @Override
    public boolean onStart(CountDownTimer timer){
        wifiReceiver.onStart();
        // The caller keeps this timer; onStop cancels only the receiver's own countdown.
        timer.start();
        return handler.postDelayed(runnable, WifiConfigs.getInstance().getFirstScanTime());
    }

    @Override
    public void onStop() {
        // Stops further scans and the no-match countdown; the receiver stays registered until
        // onPause.
        handler.removeCallbacks(runnable);
        wifiReceiver.onStop();
    }

    @Override
    public void onResume() {
        initWifi(context);
    }

    @Override
    public void onPause() {
        unregisterReceiver();
    }

    /**
     * Unregistering a receiver that is not registered makes Android throw
     * IllegalArgumentException, so onPause should only follow onResume.
     */
    private void unregisterReceiver() {
        if (wifiReceiver != null) {
            context.unregisterReceiver(wifiReceiver);
        }
    }

    @Override
    public void onDestroy() {
        // The receiver is not unregistered here; that is left to onPause.
        onStop();
        release();
    }
}
