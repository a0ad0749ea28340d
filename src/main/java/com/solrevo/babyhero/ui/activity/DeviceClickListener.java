/*
 * Binds and connects the tapped list entry. Its MAC is stored encoded, recorded on the application
 * and passed to the Bluetooth service to connect, and then the list screen closes.
 */
package com.solrevo.babyhero.ui.activity;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.solrevo.babyhero.BHApplication;
import com.solrevo.babyhero.device.DeviceStore;

/**
 * 点一个设备: 绑定它 (bind_device/mac 存 DeviceStore.encode(mac)), 连接, 关闭列表.
 */
class DeviceClickListener implements AdapterView.OnItemClickListener {
	private final SelectDeviceActivity activity;

	DeviceClickListener(SelectDeviceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String mac = activity.devices.get(position).getMac();
		activity.getSharedPreferences("bind_device", Context.MODE_PRIVATE).edit()
				.putString("mac", DeviceStore.encode(mac)).commit();
		BHApplication.setMacAddress(mac);
		// Precondition: the application's Bluetooth service must already be set, since it is used
		// here directly.
		BHApplication.getBluetoothService().connect(mac);
		activity.finish();
	}
}
