/*
 * Event carrying the day's sport activity total as one final int.
 */
package com.solrevo.babyhero.event;

/**
 * 运动数据同步完成事件: activity 为当天的运动点数
 */
public class SportDataEvent {
	public final int activity;

	public SportDataEvent(int activity) {
		this.activity = activity;
	}
}
