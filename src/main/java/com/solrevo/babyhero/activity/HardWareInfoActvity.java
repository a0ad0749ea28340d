/*
 * Shows device details read from the ACache store, one TextView per key, each formatted through
 * its own string resource. It keeps the battery line current by listening on the default EventBus
 * for BatteryEvent. It registers in onCreate and unregisters in onDestroy, so updates reach it
 * only while the activity exists. The back label just finishes it.
 */
package com.solrevo.babyhero.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solrevo.babyhero.R;
import com.solrevo.babyhero.bean.BatteryEvent;
import com.solrevo.babyhero.utils.ACache;

import de.greenrobot.event.EventBus;

public class HardWareInfoActvity extends Activity {
	private TextView back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hardwareinfo);
		back = (TextView) findViewById(R.id.back);
		// Registered after setContentView, so an event that arrives right away already finds the
		// battery TextView in onEvent.
		EventBus.getDefault().register(this);
		TextView tv_hardwareversion = (TextView) this.findViewById(R.id.setting_hardware_version);
		tv_hardwareversion.setText(this.getString(R.string.setting_hardware_version, ACache.get(HardWareInfoActvity.this).getAsString("hardware_version")));
		TextView tv_firmware_version = (TextView) this.findViewById(R.id.setting_firmware_version);
		tv_firmware_version.setText(this.getString(R.string.setting_firmware_version, ACache.get(HardWareInfoActvity.this).getAsString("firmware_version")));
		TextView tv_hardware_software_version = (TextView) this.findViewById(R.id.setting_hardware_software_version);
		tv_hardware_software_version.setText(this.getString(R.string.setting_hardware_software_version, ACache.get(HardWareInfoActvity.this).getAsString("software_version")));
		TextView tv_hardware_sn = (TextView) this.findViewById(R.id.setting_hardware_sn);
		tv_hardware_sn.setText(this.getString(R.string.setting_hardware_sn, ACache.get(HardWareInfoActvity.this).getAsString("sn_number")));
		TextView tv_hardware_manufacturer = (TextView) this.findViewById(R.id.setting_hardware_manufacturer);
		tv_hardware_manufacturer.setText(this.getString(R.string.setting_hardware_manufacturer, ACache.get(HardWareInfoActvity.this).getAsString("manufacturer_name")));
		TextView tv_device_type = (TextView) this.findViewById(R.id.setting_device_type);
		tv_device_type.setText(this.getString(R.string.setting_device_type, ACache.get(HardWareInfoActvity.this).getAsString("device_type")));
		TextView tv_battery = (TextView) this.findViewById(R.id.setting_hardware_power);
		// Shows the cached capacity until the first BatteryEvent replaces it.
		tv_battery.setText(this.getString(R.string.setting_hardware_power, ACache.get(HardWareInfoActvity.this).getAsString("battery_capacity")));
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();

			}
		});

	}

	/**
	 * EventBus finds this subscriber by the onEvent name and the BatteryEvent parameter type.
	 */
	public void onEvent(BatteryEvent event) {
		TextView tv_battery = (TextView) this.findViewById(R.id.setting_hardware_power);
		// Writes only the view; the cached battery_capacity value is left unchanged, so reopening
		// the screen starts from the cache again.
		tv_battery.setText(this.getString(R.string.setting_hardware_power, event.getBatteryCapacity()));
	}

	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	};
}
