package com.solrevo.babyhero.bean;

/**
 * 睡眠表格的一格: time 为当天的分钟数, status 为这一格的睡眠状态 (-1 无效, 0, 1, 2)
 */
public class SleepStatusBean {
	/**
	 * Only setters exist. Readers in this package use the fields directly.
	 */
	int time;
	int status;

	public void setTime(int time) {
		this.time = time;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
