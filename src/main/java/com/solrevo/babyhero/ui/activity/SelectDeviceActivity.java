/*
 * Lists nearby Bluetooth LE devices. BleScanner drives scanning with a LeScanCallback bound to
 * this activity, and BluetoothChecker supplies the Bluetooth and GPS checks. A scan starts in
 * onCreate only when both checks pass, and onPause stops the scan and clears the list. The handler
 * and callback are created as fields when the activity is constructed, before onCreate runs.
 */
package com.solrevo.babyhero.ui.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;

import com.solrevo.babyhero.BHApplication;
import com.solrevo.babyhero.bean.MyBlueDevice;
import com.solrevo.babyhero.util.BleScanner;
import com.solrevo.babyhero.util.BluetoothChecker;

import java.util.ArrayList;

public class SelectDeviceActivity extends Activity {
	Handler handler = new ScanResultHandler(this);

	private BleScanner scanController;
	private BluetoothChecker bluetoothHelper;
	private BluetoothAdapter.LeScanCallback scanCallback = new ScanCallback(this);

	DeviceListAdapter deviceAdapter;
	ArrayList<MyBlueDevice> devices;

	private void startScanning() {
		// Both checks are read before requestEnable, so Bluetooth switched on by that request does
		// not start a scan during this call.
		boolean isBleValid = bluetoothHelper.isBleValid();
		boolean gps = bluetoothHelper.isGpsEnabled();
		bluetoothHelper.requestEnable();
		if (isBleValid && gps) {
			// The scan starts only when BLE is valid and GPS is enabled.
			scanController.setScanning(-1, true);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ListView lv = new ListView(this);
		setContentView(lv);

		devices = new ArrayList<MyBlueDevice>();
		bluetoothHelper = new BluetoothChecker(this);
		scanController = new BleScanner(scanCallback, bluetoothHelper);
		startScanning();

		deviceAdapter = new DeviceListAdapter(this);
		lv.setAdapter(deviceAdapter);
		// Taps on list rows go to DeviceClickListener, which receives this activity.
		lv.setOnItemClickListener(new DeviceClickListener(this));

		BHApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing stops the scan and empties the adapter, so stale devices are not shown.
		scanController.setScanning(-1, false);
		deviceAdapter.clear();
	}
}
