/*
 * A background loop that turns QuiltActivity's wheels while the quilt mode is anything but 100. It
 * shares progress and threadRunning with the activity, which can read the flag to see whether a
 * loop is alive.
 */
package com.solrevo.babyhero.ui.activity;

import com.solrevo.babyhero.BHApplication;

/**
 * 踢被模式开启(101/102)时, 每 20ms 在 UI 线程让显示中的进度圈前进 2 度; 模式关闭(100)或界面关闭时结束
 */
class QuiltRefreshTask implements Runnable {
	private final QuiltActivity activity;

	QuiltRefreshTask(QuiltActivity activity) {
		this.activity = activity;
	}

	// synchronized: 同一时间只有一个刷新线程在走
	@Override
	public synchronized void run() {
		activity.threadRunning = true;
		while (BHApplication.getQuiltMode() != 100 && !activity.isFinishing() && !activity.isDestroyed()) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The mode is read again on every tick, so a switch to 102 moves the animation
					// to alarmSpinner mid-run, continuing from the same progress.
					activity.progress = (activity.progress + 2) % 360;
					(BHApplication.getQuiltMode() == 102 ? activity.alarmSpinner : activity.quiltSpinner).setProgress(activity.progress);
				}
			});
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		}
		// Reached on both exits, the loop condition failing or an interrupt.
		activity.threadRunning = false;
	}
}
