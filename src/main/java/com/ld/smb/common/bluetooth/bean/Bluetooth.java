package com.ld.smb.common.bluetooth.bean;

import android.bluetooth.BluetoothDevice;

import com.tool.wifi.util.MathUtils;

public class Bluetooth {
	private BluetoothDevice device = null;
	private int rssi = 0;
	
	private int length = 8;			// 容器的长度
	private int index = 0;			// 要存储的索引
	private byte[] rssis = null;	// RSSI存储容器
	private float rssiAfter = -100;	// 平均的RSSI
	
	public Bluetooth() {
		rssis = new byte[length];
	}
	/**
	 * Seeds the previous reading so the first calRssi call smooths against it.
	 */
	public Bluetooth(BluetoothDevice device, int rssi) {
		this.device = device;
		this.rssi = rssi;
		rssis = new byte[length];
	}
	
	// 滤波并规避数据抖动
	private float calRssi(int rssi) {
		int rssiAfter = rssi;
		// Example: previous -60, new -80, the gap of 20 is over 3, so -60 - 20/4 stores -65. With no
		// previous reading yet (0) the first is stored as it is.
		if (this.rssi != 0 && Math.abs(rssi - this.rssi) > 3) { // 两次rssi只差过大，对数据进行限制
			if (rssi > this.rssi) { // 递进式增大，增加波动，避免静止状态下生硬的数据跳跃
				rssiAfter = this.rssi + (rssi - this.rssi) / 4;
			} else { // 递进式减小，增加波动，避免静止状态下生硬的数据跳跃
				rssiAfter = this.rssi - (this.rssi - rssi) / 4;
			}
		}
		// The buffer has 8 slots and index % length picks the slot.
		if(index == length) { index = 0; } // 重置索引
		// A zero reading is not stored, so zero also means an empty slot.
		if(rssiAfter != 0) { // 进行存储
			rssis[index % length] = (byte) rssiAfter; // 存储
			index ++; // 增加索引
		}
		// Keeps the raw reading, not the smoothed one, as the base for the next comparison.
		this.rssi = rssi; // 存储
		// Returns 0 until the last slot holds a value, that is, until 8 readings are stored.
		return rssis[length - 1] != 0 ? MathUtils.calAverage(rssis) : 0; // 取多项均值返回
	}
	
	// 获取扫描的平均强度
	public float calRssiAverage(int rssi) {
		return calRssi(rssi);
	}
	
	public BluetoothDevice getDevice() {
		return device;
	}

	public void setDevice(BluetoothDevice device) {
		this.device = device;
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
}
