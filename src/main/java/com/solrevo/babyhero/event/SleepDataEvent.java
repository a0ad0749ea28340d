package com.solrevo.babyhero.event;

/**
 * 睡眠数据同步完成事件: data[0] 为当天深睡分钟数, data[1] 为浅睡分钟数
 */
public class SleepDataEvent {
	public final int[] data;

	public SleepDataEvent(int[] sleepTimes) {
		// The array is kept as passed, so later changes by the sender show through.
		this.data = sleepTimes;
	}
}
