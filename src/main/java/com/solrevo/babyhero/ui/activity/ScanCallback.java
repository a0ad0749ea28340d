/*
 * Filters BLE scan results by advertised name. Each match is handed to the activity's handler as
 * message 0 holding a MyBlueDevice, so the device list changes on the handler's thread rather than
 * the scan thread.
 */
package com.solrevo.babyhero.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.solrevo.babyhero.bean.MyBlueDevice;

/**
 * 扫描回调 (不在主线程): 找到的 babyhero 设备交给 ScanResultHandler 放进列表.
 */
class ScanCallback implements BluetoothAdapter.LeScanCallback {
	private final SelectDeviceActivity activity;

	ScanCallback(SelectDeviceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		// Putting the constant first means a device that reports a null name is skipped without a
		// NullPointerException.
		if ("babyhero".equals(device.getName())) {
			activity.handler.obtainMessage(0, new MyBlueDevice(device.getName(), device.getAddress()))
					.sendToTarget();
		}
	}
}
