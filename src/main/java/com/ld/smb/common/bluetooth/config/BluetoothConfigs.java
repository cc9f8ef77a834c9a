/*
 * Holds one lazily created shared instance with the scan timeout in milliseconds (default 8000)
 * and the minimum accepted RSSI (default -100). Setters return the instance so calls can be
 * chained.
 */
package com.ld.smb.common.bluetooth.config;

public class BluetoothConfigs {
	// 超时时间(ms)
	private long timeOut = 8000;
	// 信号能量范围
	private int rssiRange = -100;
	
	public static BluetoothConfigs getInstance() {
		return BluetoothConfigsHolder.configs;
	}
	
	private static class BluetoothConfigsHolder{
		private static BluetoothConfigs configs = new BluetoothConfigs();
	}
	
	public long getTimeOut() {
		return timeOut;
	}
	public BluetoothConfigs setTimeOut(long timeOut) {
		this.timeOut = timeOut;
		return this;
	}
	public int getRssiRange() {
		return rssiRange;
	}
	public BluetoothConfigs setRssiRange(int rssiRange) {
		this.rssiRange = rssiRange;
		return this;
	}
	
}
