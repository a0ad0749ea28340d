/*
 * Main-thread end of the scan pipeline. Each device message from ScanCallback is checked by MAC
 * against the activity's devices list and is added through deviceAdapter only when that MAC is
 * new.
 */
package com.solrevo.babyhero.ui.activity;

import android.os.Handler;
import android.os.Message;

import com.solrevo.babyhero.bean.MyBlueDevice;

/**
 * 在主线程把扫描到的设备加进列表, 同一个 MAC 只列一次.
 */
class ScanResultHandler extends Handler {
	private final SelectDeviceActivity activity;

	ScanResultHandler(SelectDeviceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		MyBlueDevice device = (MyBlueDevice) msg.obj;
		for (MyBlueDevice d : activity.devices) {
			if (d.getMac().equals(device.getMac())) {
				return;
			}
		}
		activity.deviceAdapter.add(device);
	}
}
