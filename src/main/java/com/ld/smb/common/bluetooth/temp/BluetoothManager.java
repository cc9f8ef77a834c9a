/*
 * Scans for Bluetooth LE devices and turns scan callbacks into handler messages, which reach
 * onResult with the device address and raw RSSI. onStart stamps LAST_SCANNED and runs the support
 * checks. Problems are reported through onFailure, and Bluetooth settings are offered when the
 * adapter is off. A callback arriving more than TIME_OUT after the last report sends MSG_NORESULT
 * with that device. Otherwise a device stronger than rssiScope sends MSG_SCANNED, and both refresh
 * the stamp. onResult and onFailure are empty here, so results only reach code that overrides
 * them.
 */
package com.ld.smb.common.bluetooth.temp;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.ld.smb.R;
import com.ld.smb.common.bluetooth.bean.Bluetooth;
import com.ld.smb.common.bluetooth.util.BluetoothUtils;
import com.ld.smb.common.constant.Constant;
import com.ld.smb.common.utils.SystemUtils;
import com.ld.smb.common.utils.dialog.DialogUtils;
import com.ld.smb.imp.OnClickDialogItemListener;

@SuppressLint("NewApi")
public class BluetoothManager implements OnBluetoothListener, Constant {

	public final static int MSG_NORESULT = -1600126814;
	public final static int MSG_SCANNED = -1600126815;
	private final static long TIME_OUT = 4000;
	/**
	 * This is static, so every instance shares one timestamp of the last message sent; onStop
	 * resets it to 0.
	 */
	public static long LAST_SCANNED = 0;
	private Context context = null;
	private BluetoothAdapter bluetoothAdapter = null;
	private LeScan leScan = null;
	private int rssiScope = -128;
	
	/**
	 * The handler is bound to the constructing thread's Looper, so that thread must have one, and
	 * results arrive there rather than on the scan callback thread.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_NORESULT:
				Bluetooth noble = (Bluetooth)msg.obj;
				onResult(msg.what, noble.getDevice().getAddress(), noble.getRssi());
				break;
			case MSG_SCANNED:
				Bluetooth ble = (Bluetooth)msg.obj;
				onResult(msg.what, ble.getDevice().getAddress(), ble.getRssi());
			default:
				break;
			}
			return false;
		}
	});
	
	public BluetoothManager(Context context) {
		super();
		this.context = context;
	}

	public int getRssiScope() {
		return rssiScope;
	}

	public void setRssiScope(int rssiScope) {
		this.rssiScope = rssiScope;
	}

	private void starScanLeDevice() {
		if(!SystemUtils.getApiVersion(18)) {  // 版本过低
			onFailure("该功能仅支持系统版本4.3以上！");
		} else
			if(!BluetoothUtils.isBLE(context)) {  // 不支持蓝牙4.0
				onFailure("该设备不支持蓝牙4.0！");
			} else 
				if((bluetoothAdapter = BluetoothUtils.getBluetoothAdapter(context)) == null) {  // 没有蓝牙硬件
					onFailure("该设备没有蓝牙硬件！");
				} else 
					if(!bluetoothAdapter.isEnabled()) {  // 蓝牙未打开
						onFailure("是否打开蓝牙提高定位精度？");
						// Choosing flag 0 opens the system Bluetooth settings. Nothing restarts
						// the scan afterwards, so onStart must be called again.
						DialogUtils.getInstance(context, R.style.dialogCommon).dialogSuerOrCancel("是否打开蓝牙提高定位精度？", new OnClickDialogItemListener(){
							
							@Override
							public void onClick(int flag) {
								switch (flag) {
								case 0:
									context.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
									break;

								default:
									break;
								}
							}
						});
					} else {
						scanLeDevice(true);
					}
	}
	
	private void scanLeDevice(boolean enable) {
		if(leScan == null) {
			leScan = new LeScan();
		}
		if (enable) {
			bluetoothAdapter.startLeScan(leScan);
        } else {
            bluetoothAdapter.stopLeScan(leScan);
        }
	}
	
	private void sendMessage(int flag, Bluetooth ble) {
		Message msg = Message.obtain();
		msg.what = flag;
		msg.obj = ble;
		handler.sendMessage(msg);
	}

	@Override
	public void onStart() {
		LAST_SCANNED = System.currentTimeMillis();
		starScanLeDevice();
	}

	@Override
	public void onStop() {
		if(bluetoothAdapter != null) {
			LAST_SCANNED = 0;
			scanLeDevice(false);
		}
	}

	@Override
	public void onResult(int result, String address, int rssi) {
		
	}

	@Override
	public void onFailure(String message) {
		
	}
	
	private class LeScan implements BluetoothAdapter.LeScanCallback {

		public LeScan() {
			super();
		}

		@Override
		public synchronized void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			// Example: a last report at 1000 ms and a callback at 5001 ms give 4001 > 4000, so a
			// no-result message is sent with this device whatever its signal. This check only runs
			// when some advertisement arrives.
			if(System.currentTimeMillis() - LAST_SCANNED > TIME_OUT) {
				Bluetooth ble = new Bluetooth(device, rssi);
				sendMessage(MSG_NORESULT, ble);
				LAST_SCANNED = System.currentTimeMillis();
			} else if(rssi > rssiScope) {
				Bluetooth ble = new Bluetooth(device, rssi);
				sendMessage(MSG_SCANNED, ble);
				LAST_SCANNED = System.currentTimeMillis();
			}
		}	
	}
	
}
