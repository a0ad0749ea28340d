/*
 * Starts Crashlytics crash reporting, the Fresco image loader and the AVOSCloud client when the
 * process starts. It also keeps process-wide static state that activities read and write: the
 * Bluetooth LE service, a MAC address and the security status.
 */
package com.solrevo.babyhero;

import android.app.Application;

import com.avos.avoscloud.AVOSCloud;
import com.crashlytics.android.Crashlytics;
import com.solrevo.babyhero.ble.BluetoothLeService;
import com.facebook.drawee.backends.pipeline.Fresco;

import io.fabric.sdk.android.Fabric;

public class BabyHeroApplication extends Application {
	private static String macAddress;
	public static short sequenceId = 0;
	/**
	 * Stays null until setBluetoothLeService is called, so the activities check for null before
	 * each use.
	 */
	private static BluetoothLeService mBluetoothLeService;
	private static final String TAG = BabyHeroApplication.class.getName();
	/**
	 * Starts at 200, which SecurityActivity draws as protection off; that screen also handles 201
	 * and 202.
	 */
	private static int secirotyStatus = 200;

	@Override
	public void onCreate() {
		super.onCreate();
		Fabric.with(this, new Crashlytics());
		Fresco.initialize(this);
		AVOSCloud.initialize(this, "YOUR_AVOS_APP_ID", "YOUR_AVOS_APP_KEY");
	}

	public static BluetoothLeService getBluetoothLeService() {
		return mBluetoothLeService;
	}

	public static void setBluetoothLeService(BluetoothLeService mBluetoothLeService) {
		BabyHeroApplication.mBluetoothLeService = mBluetoothLeService;
	}

	public static String getMacAddress() {
		return macAddress;
	}

	public static void setMacAddress(String macAddress) {
		BabyHeroApplication.macAddress = macAddress;
	}

	public static int getSecirotyStatus() {
		return secirotyStatus;
	}

	public static void setSecirotyStatus(int secirotyStatus) {
		BabyHeroApplication.secirotyStatus = secirotyStatus;
	}

}
