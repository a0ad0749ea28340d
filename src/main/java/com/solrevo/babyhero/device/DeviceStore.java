package com.solrevo.babyhero.device;

import android.content.Context;
import android.util.Base64;

/**
 * 绑定设备的存储: "bind_device" 里的 "mac" 保存 encode(mac), 二维码里是明文 MAC.
 */
public class DeviceStore {
	private final Context context;

	public DeviceStore(Context context) {
		this.context = context;
	}

	/** 已绑定设备的 MAC, 没有绑定时为 null */
	public String getBoundMac() {
		String mac = decode(context.getSharedPreferences("bind_device", Context.MODE_PRIVATE).getString("mac", ""));
		return mac.equals("") ? null : mac;
	}

	public static String encode(String mac) {
		// getBytes uses the platform's default charset. NO_WRAP keeps the stored value on one
		// line, and decode must use the same flag.
		return Base64.encodeToString(mac.getBytes(), Base64.NO_WRAP);
	}

	public static String decode(String stored) {
		return new String(Base64.decode(stored, Base64.NO_WRAP));
	}

	/** 云端绑定用的设备 id 就是明文 MAC */
	public static String toDeviceId(String stored) {
		return decode(stored);
	}

	/** 二维码内容: 扫码的一方 (ShareActivity) 拿到的是明文 MAC */
	public static String buildQrContent(String stored) {
		return decode(stored);
	}
}
