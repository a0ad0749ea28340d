/*
 * Shows a splash screen whose logo fades in over one second. It picks the next screen from the
 * saved login flag and then schedules a SplashTimerTask to run one second later. Stopping the
 * activity cancels the pending task, and restarting it schedules a fresh one.
 */
package com.solrevo.babyhero.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solrevo.babyhero.R;
import com.solrevo.babyhero.util.ScreenUtils;

import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends BaseActivity {

	private static final String TAG = WelcomeActivity.class.getSimpleName();

	Intent nextIntent;
	private TimerTask splashTask;

	private void initLogo() {
		ImageView logoIv = (ImageView)findViewById(R.id.iv_logo);
		int sw = ScreenUtils.getScreenWidth(this);
		int sh = ScreenUtils.getScreenHeight(this);
		// The logo is two thirds of the screen width and sits one third of the way down. On a
		// 1080×1920 screen, that gives a width of 720 px and a top margin of 640 px.
		RelativeLayout.LayoutParams logoL = new RelativeLayout.LayoutParams(sw*2/3, RelativeLayout.LayoutParams.WRAP_CONTENT);
		logoL.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		logoL.setMargins(0, sh/3, 0, 0);
		logoIv.setLayoutParams(logoL);
		fadeView(logoIv, 0.0f, 1.0f, 1000);
	}

	private void chooseNextActivity() {
		SharedPreferences sp = getSharedPreferences("loginSp", Context.MODE_PRIVATE);
		// When the key is missing, the default is false, so a fresh install goes to LoginActivity.
		boolean islogin = sp.getBoolean("isLogin", false);
		if (islogin) {
			nextIntent = new Intent(this , MainActivity.class);
		} else{
			nextIntent = new Intent(this, LoginActivity.class);
		}
	}

	private void scheduleSplash() {
		// A fresh task is needed each time, because a TimerTask that has been cancelled cannot be
		// scheduled again. Each call also creates its own Timer.
		splashTask = new SplashTimerTask(this);
		new Timer().schedule(splashTask, 1000);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_welcome);
		initLogo();
		chooseNextActivity();
		scheduleSplash();

	}

	/** Leaving during the splash (back or home) cancels its timer; coming back starts it again. */
	@Override
	protected void onStop() {
		super.onStop();
		splashTask.cancel();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		scheduleSplash();
	}

}
