package com.solrevo.babyhero.event;

/**
 * 模式变化事件: mode 为 BHApplication 中的状态值(100/101/102 等)
 */
public class ModeChangeEvent {
	/**
	 * Not final, but the class has no setter, so the value is fixed after construction.
	 */
	private int mode;

	public ModeChangeEvent(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}
}
