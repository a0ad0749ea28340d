/*
 * Runs on the Timer's thread, so the switch is posted to the UI thread. It starts nextIntent with
 * a fade, then finishes the splash so Back does not return to it.
 */
package com.solrevo.babyhero.ui.activity;

import java.util.TimerTask;

/**
 * 欢迎页定时跳转：在UI线程打开下一个页面并关闭欢迎页
 */
final class SplashTimerTask extends TimerTask {

	private final WelcomeActivity activity;

	SplashTimerTask(WelcomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.startActivity(activity.nextIntent);
				activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				activity.finish();
			}
		});
	}
}
