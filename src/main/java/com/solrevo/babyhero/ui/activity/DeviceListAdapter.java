/*
 * Adapter over the activity's devices list that fills each row's name and MAC text views from the
 * MyBlueDevice at that position.
 */
package com.solrevo.babyhero.ui.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solrevo.babyhero.R;
import com.solrevo.babyhero.bean.MyBlueDevice;

/**
 * 设备列表: 每行显示名字和 MAC, 数据就是 activity.devices.
 */
class DeviceListAdapter extends ArrayAdapter<MyBlueDevice> {

	DeviceListAdapter(SelectDeviceActivity activity) {
		super(activity, R.layout.item_device, R.id.device_name, activity.devices);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The superclass supplies the recycled or inflated row and puts the item's toString into
		// device_name, which the next lines overwrite.
		View view = super.getView(position, convertView, parent);
		MyBlueDevice device = getItem(position);
		((TextView) view.findViewById(R.id.device_name)).setText(device.getName());
		((TextView) view.findViewById(R.id.device_mac)).setText(device.getMac());
		return view;
	}
}
