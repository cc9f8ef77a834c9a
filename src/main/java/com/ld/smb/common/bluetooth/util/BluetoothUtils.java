/*
 * Two static checks before any Bluetooth work: whether the device declares BLE support, and the
 * default adapter from the system BluetoothManager.
 */
package com.ld.smb.common.bluetooth.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 蓝牙工具类
 */
public class BluetoothUtils {

	/**
	 * 设备是否支持蓝牙4.0（BLE）
	 * @param context
	 * @return
	 */
	public static boolean isBLE(Context context) {
		// Reports a declared hardware feature; it says nothing about whether Bluetooth is switched
		// on.
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

	/**
	 * 获取蓝牙适配器
	 * @param context
	 * @return 没有蓝牙硬件时返回 null
	 */
	public static BluetoothAdapter getBluetoothAdapter(Context context) {
		BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		if (bluetoothManager == null) {
			return null;
		}
		return bluetoothManager.getAdapter();
	}
}
