/*
 * Receives matched devices, a timeout notice with its length in milliseconds, or a failure
 * message.
 */
package com.ld.smb.common.bluetooth;

import android.bluetooth.BluetoothDevice;

public interface BluetoothResultListener {
	// 监听结果
	void onResult(BluetoothDevice device, int rssi);
	// 无结果
	void onNothing(long timeOut);
	// 异常监听
	void onFailure(String message);
}
