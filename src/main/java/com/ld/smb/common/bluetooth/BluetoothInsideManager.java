/*
 * Runs a Bluetooth LE scan that reports only devices whose address is a key in the macs map and
 * whose signal reaches the configured RSSI floor. The constructor checks the API level, BLE
 * support, the adapter and whether Bluetooth is on. isSuccess is set only when all of these pass;
 * onStart scans only then, and onResume runs the checks again. Each accepted device restarts a
 * countdown timer. If the timer expires without a new match, the listener's onNothing is called
 * with the configured timeout.
 */
package com.ld.smb.common.bluetooth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;

import com.ld.smb.common.bluetooth.config.BluetoothConfigs;
import com.ld.smb.common.bluetooth.util.BluetoothUtils;
import com.ld.smb.common.utils.SystemUtils;

import java.util.Map;

@SuppressLint("NewApi")
class BluetoothInsideManager implements BluetoothController {
	// 上下文
	private Context context = null;
	// 蓝牙适配器
	private BluetoothAdapter bluetoothAdapter = null;
	// LeScan回调监听器
	private LeScan leScan = null;
	// Macs地址集合
	private Map<String, String> macs = null;
	// 是否支持蓝牙
	private boolean isSuccess = false;
	// 计时器
	private CountDownTimer timer = new CountDownTimer(BluetoothConfigs.getInstance().getTimeOut(), 1000) {
		
		@Override
		public void onTick(long millisUntilFinished) {
			
		}
		
		@Override
		public void onFinish() {
			if(bluetoothResultListener != null) {
				bluetoothResultListener.onNothing(BluetoothConfigs.getInstance().getTimeOut());
			}
		}
	};
	// 蓝牙扫描结果监听器
	private BluetoothResultListener bluetoothResultListener = null;

	public BluetoothInsideManager(Context context) {
		this.context = context;
		// This runs before any listener can be set, so failure messages from this first check have
		// no receiver; onResume repeats the checks.
		starScanLeDevice();
	}
	
	// 开始查找蓝牙
	private void starScanLeDevice() {
		if(!SystemUtils.getApiVersion(18)) {  // 版本过低
			if(bluetoothResultListener != null) {
				bluetoothResultListener.onFailure("该功能仅支持系统版本4.3以上！");
			}
		} else
			if(!BluetoothUtils.isBLE(context)) {  // 不支持蓝牙4.0
				if(bluetoothResultListener != null) {
					bluetoothResultListener.onFailure("该设备不支持蓝牙4.0！");
				}
			} else 
				if((bluetoothAdapter = BluetoothUtils.getBluetoothAdapter(context)) == null) {  // 没有蓝牙硬件
					if(bluetoothResultListener != null) {
						bluetoothResultListener.onFailure("该设备没有蓝牙硬件！");
					}
				} else 
					if(!bluetoothAdapter.isEnabled()) {  // 蓝牙未打开
						// Asks the system to turn Bluetooth on. The cast means context must be an
						// Activity here, and isSuccess stays false until a later onResume finds
						// the adapter enabled.
						Intent mIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
						((Activity)context).startActivityForResult(mIntent, 1);
					} else {
						if(leScan == null) { leScan = new LeScan(); }
						isSuccess = true;
					}
	}
	
	 // 重置计时器
	private void reset() {
        timer.cancel(); //取消
        timer.start(); //启动
    }
	
	// 释放
	private void release() {
		// 占时无处理
	}
	
	// 获取上下文
	public Context getContext() {
		return context;
	}

	// 设置上下文
	public void setContext(Context context) {
		this.context = context;
	}
	
	public BluetoothResultListener getBluetoothResultListener() {
		return bluetoothResultListener;
	}

	public void setBluetoothResultListener(BluetoothResultListener bluetoothResultListener) {
		this.bluetoothResultListener = bluetoothResultListener;
	}
	
	public void setMacs(Map<String, String> macs) {
		this.macs = macs;
	}
	
	// 开始
	@Override
	public boolean onStart() {
		if(!isSuccess) {
			return false;
		}	
		// With no timer of the caller's, the internal timeout runs from the start, so onNothing
		// comes even when no listed device is ever found.
		reset();
		return bluetoothAdapter.startLeScan(leScan);
	}
	
	@Override
	public boolean onStart(CountDownTimer timer) {
		if(!isSuccess) {
			return false;
		}
		// The caller's timer starts instead of the internal one, but the first matching device
		// still restarts the internal timer, and onStop does not cancel the caller's timer.
		timer.start();
		// 开始扫描
		return bluetoothAdapter.startLeScan(leScan);
	}
	
	// 停止
	@Override
	public void onStop() {
		if(isSuccess) {
			bluetoothAdapter.stopLeScan(leScan);
		}
		// No onNothing after the scan has stopped.
		timer.cancel();
	}
	
	// 唤醒
	@Override
	public void onResume() {
		if(!isSuccess) {
			starScanLeDevice();
		}
	}

	// 销毁
	@Override
	public void onDestroy() {
		onStop();
		release();
	}
	
	// 蓝牙扫描设备存在监听回调
	private class LeScan implements BluetoothAdapter.LeScanCallback {

		public LeScan() {
			
		}
		
		// 蓝牙扫描回调
		@Override
		public synchronized void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			// With the default floor of -100, an rssi of -101 is dropped and -100 passes.
			if(rssi < BluetoothConfigs.getInstance().getRssiRange()) {   // 能量高于某一范围才算正确
				return;
			}
			if(macs == null || macs.size() == 0) { // 集合无效
				return;
			}
			// Only keys are checked; a key mapped to null counts as absent.
			if(macs.get(device.getAddress()) == null) { // 集合中不存在
				return;
			}
			reset(); // 注意先reset，再触发回调，防止超时
			if(bluetoothResultListener != null) {
				bluetoothResultListener.onResult(device, rssi);
			}
		}	
	}
}
