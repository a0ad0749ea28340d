/*
 * Bluetooth state queries for one Activity. The adapter is fetched once in the constructor and may
 * be null, which isEnabled and requestEnable treat as unavailable. isBleValid needs both the radio
 * on and the LE feature present, and GPS is checked separately.
 */
package com.solrevo.babyhero.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;

/**
 * 蓝牙状态检查: 是否打开, 手机是否支持 BLE, GPS 是否打开; 蓝牙没开时请用户打开 (结果为请求 2001)
 */
public class BluetoothChecker {

	private final Activity activity;
	private final BluetoothAdapter adapter;

	public BluetoothChecker(Activity activity) {
		this.activity = activity;
		BluetoothManager manager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
		// Without a BluetoothManager service the adapter stays null, and getAdapter passes that
		// null on to callers such as BleScanner.
		adapter = manager == null ? null : manager.getAdapter();
	}

	public BluetoothAdapter getAdapter() {
		return adapter;
	}

	public boolean isEnabled() {
		return adapter != null && adapter.isEnabled();
	}

	public boolean isSupported() {
		// Checks only the hardware feature, whether or not the radio is on.
		return activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

	public boolean isBleValid() {
		return isEnabled() && isSupported();
	}

	public boolean isGpsEnabled() {
		LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider counts here; network location does not.
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * 手机有蓝牙但没打开时, 请用户打开
	 */
	public void requestEnable() {
		if (adapter != null && !adapter.isEnabled()) {
			// The user's answer comes back to the activity's onActivityResult with request code
			// 2001.
			activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 2001);
		}
	}
}
