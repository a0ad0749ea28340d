package com.solrevo.babyhero.device;

import android.app.Activity;

import com.solrevo.babyhero.BHApplication;

/**
 * 已绑定设备的资料: 启动时把绑定的 MAC 交给 BHApplication (按 MAC 查当天记录要用), 设备版本写在 MAC 的最后一个字节
 */
public class BleDataParser {

	private final Activity activity;

	public BleDataParser(Activity activity) {
		this.activity = activity;
	}

	public void parse() {
		String mac = new DeviceStore(activity).getBoundMac();
		// With nothing bound, BHApplication keeps the MAC it already has.
		if (mac != null) {
			BHApplication.setMacAddress(mac);
		}
	}

	/**
	 * 例如 "02:11:22:33:44:7D" 的版本为 0x7D = 125
	 */
	public static int parseVersion(String mac) {
		// The last two characters are read as hex. Text that is not hex throws
		// NumberFormatException, and a string shorter than 2 characters throws.
		return Integer.parseInt(mac.substring(mac.length() - 2), 16);
	}
}
