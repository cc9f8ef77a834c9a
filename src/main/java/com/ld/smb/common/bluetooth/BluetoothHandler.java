/*
 * Wraps a single BluetoothInsideManager created from the given context and forwards every call to
 * it: the listener, the address map and the start, stop, resume and destroy calls. The wrapped
 * manager runs its support checks as soon as it is constructed.
 */
package com.ld.smb.common.bluetooth;

import android.content.Context;
import android.os.CountDownTimer;

import java.util.Map;

// 蓝牙控制器
public class BluetoothHandler implements BluetoothController {
	private BluetoothInsideManager bluetooth = null;
	
	public BluetoothHandler(Context context) {
		super();
		bluetooth = new BluetoothInsideManager(context);
	}
	
	public BluetoothInsideManager getBluetooth() {
		return bluetooth;
	}

	/**
	 * Replacing the manager does not stop the old one, so call onStop on the current manager first
	 * if it may be scanning.
	 */
	public void setBluetooth(BluetoothInsideManager bluetooth) {
		this.bluetooth = bluetooth;
	}
	
	// 设置蓝牙扫描结果监听器
	public void setBluetoothResultListener(BluetoothResultListener bluetoothResultListener) {
		this.bluetooth.setBluetoothResultListener(bluetoothResultListener);
	}
	
	// 设置要扫描的蓝牙设备集合
	public void setMacs(Map<String, String> macs) {
		this.bluetooth.setMacs(macs);
	}
	
	// 开始
	@Override
	public boolean onStart() {
		return this.bluetooth.onStart();
	}
	
	@Override
	public boolean onStart(CountDownTimer timer) {
		return this.bluetooth.onStart(timer);
	}
	
	// 停止
	@Override
	public void onStop() {
		this.bluetooth.onStop();
	}
	
	// 唤醒
	@Override
	public void onResume() {
		this.bluetooth.onResume();
	}

	// 销毁
	@Override
	public void onDestroy() {
		this.bluetooth.onDestroy();
	}
}
