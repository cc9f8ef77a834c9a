/*
 * Controls a Wi-Fi scan's lifecycle: start, optionally with a timer, stop, resume, pause and
 * destroy.
 */
package com.tool.wifi;

import android.os.CountDownTimer;

/**
 *
 * wifi扫描控制器，用来控制wifi扫描
 */

public interface WifiController {

    boolean onStart();

    boolean onStart(CountDownTimer timer);

    void onStop();

    void onResume();

    void onPause();

    void onDestroy();
}
