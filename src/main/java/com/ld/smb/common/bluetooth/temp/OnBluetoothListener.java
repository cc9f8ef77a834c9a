/*
 * Lifecycle and callback contract for a scanner that reports a result code, address and RSSI.
 */
package com.ld.smb.common.bluetooth.temp;

public interface OnBluetoothListener {
	void onStart();
	void onStop();
	void onResult(int result, String address, int rssi);
	void onFailure(String message);
}
