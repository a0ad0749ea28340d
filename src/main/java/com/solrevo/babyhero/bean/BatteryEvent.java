package com.solrevo.babyhero.bean;

/**
 * Posted on EventBus when the wearable reports its battery capacity.
 */
public class BatteryEvent {

	/**
	 * Kept as the text received. It is not parsed into a number here.
	 */
	private final String batteryCapacity;

	public BatteryEvent(String batteryCapacity) {
		this.batteryCapacity = batteryCapacity;
	}

	public String getBatteryCapacity() {
		return batteryCapacity;
	}
}
