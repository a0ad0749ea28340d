/*
 * Event carrying one temperature reading; divide by 100 for degrees.
 */
package com.solrevo.babyhero.event;

/**
 * 温度事件: 温度以百分之一度为单位, 例如 3657 为 36.57℃
 */
public class TempEvent {
	private int temp;

	public TempEvent(int temp) {
		this.temp = temp;
	}

	public int getTemp() {
		return temp;
	}
}
