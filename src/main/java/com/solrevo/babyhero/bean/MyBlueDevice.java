/*
 * Immutable name and MAC pair for one device found in a Bluetooth scan.
 */
package com.solrevo.babyhero.bean;

/**
 * 扫描到的蓝牙设备: 名字和 MAC.
 */
public class MyBlueDevice {
	private final String name;
	private final String mac;

	public MyBlueDevice(String name, String mac) {
		this.name = name;
		this.mac = mac;
	}

	public String getName() {
		return name;
	}

	public String getMac() {
		return mac;
	}
}
