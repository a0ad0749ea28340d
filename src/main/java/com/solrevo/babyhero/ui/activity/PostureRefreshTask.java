/*
 * Runs on a background thread and turns PostureActivity's wheel while posture status stays 301. It
 * shares progress and threadStarted with the activity, which can read the flag to see whether a
 * loop is alive.
 */
package com.solrevo.babyhero.ui.activity;

import com.solrevo.babyhero.BHApplication;

/**
 * 睡姿模式开启(301)时, 每 20ms 在 UI 线程让进度圈前进 2 度; 模式关闭(300)或界面关闭时结束
 */
class PostureRefreshTask implements Runnable {
	private final PostureActivity activity;

	PostureRefreshTask(PostureActivity activity) {
		this.activity = activity;
	}

	// synchronized: 同一时间只有一个刷新线程在走
	@Override
	public synchronized void run() {
		activity.threadStarted = true;
		while (BHApplication.getPostureStatus() == 301 && !activity.isFinishing() && !activity.isDestroyed()) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// progress changes only on the UI thread and steps by 2 with a wrap at 360,
					// e.g. 358 becomes 0.
					activity.progress = (activity.progress + 2) % 360;
					activity.spinner.setProgress(activity.progress);
				}
			});
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the loop the same way a status change does.
				break;
			}
		}
		activity.threadStarted = false;
	}
}
