/*
 * Reads the device model and brand from android.os.Build, logging each at error level before
 * returning it.
 */
package com.solrevo.babyhero.utils;

import android.os.Build;
import android.util.Log;

public class PhoneUtils {
	
	public static String getDeviceName() {
		String model = Build.MODEL;
		Log.e("PhoneUtils","设备型号："+model);
		return model;
	}
	
	public static String getDeviceBrand() {
		String brand = Build.BRAND;
		Log.e("PhoneUtils","设备品牌："+brand);
		return brand;
	}
}
