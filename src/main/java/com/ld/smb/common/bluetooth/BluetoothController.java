package com.ld.smb.common.bluetooth;

import android.os.CountDownTimer;

// 蓝牙核心控制器
public interface BluetoothController {
	// 开始
	boolean onStart();
	/**
	 * Starts a scan and also starts the given timer; false when Bluetooth could not be prepared.
	 */
	boolean onStart(CountDownTimer timer);
	// 停止
	void onStop();
	// 唤醒
	void onResume();
	// 销毁
	void onDestroy();
}
