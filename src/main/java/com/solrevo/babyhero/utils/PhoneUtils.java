package com.solrevo.babyhero.utils;

import android.os.Build;
import android.util.Log;

public class PhoneUtils {
	
	/**
	 * Logs and returns Build.MODEL.
	 */
	public static String getDeviceName() {
		String model = Build.MODEL;
		Log.e("PhoneUtils","设备型号："+model);
		return model;
	}
	
	/**
	 * Returns Build.BRAND, not a logo.
	 */
	public static String getDeviceLogo() {
		String model = Build.BRAND;
		Log.e("PhoneUtils","设备品牌："+model);
		return model;
	}
}
