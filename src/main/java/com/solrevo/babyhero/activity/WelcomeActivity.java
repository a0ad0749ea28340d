/*
 * Splash screen that places the logo, fades it in, and after SHOWTIME opens either the main or the
 * login screen, then closes itself. isLogin picks the target from the saved login flag before
 * timerIntent schedules the jump. The jump runs as a TimerTask on a Timer, and onStop and
 * onRestart control that task.
 */
package com.solrevo.babyhero.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solrevo.babyhero.R;
import com.solrevo.babyhero.ui.activity.LoginActivity;
import com.solrevo.babyhero.ui.activity.MainActivity;
import com.solrevo.babyhero.util.ScreenUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Function: 启动欢迎页面
 */
public class WelcomeActivity extends BaseActivity {
	private static final String TAG = WelcomeActivity.class.getSimpleName();
	private ImageView iv_logo;
	private TimerTask task;
	/**
	 * One second, used both as the fade length and as the delay before the jump, so the jump comes
	 * as the fade ends.
	 */
	private final static int SHOWTIME = 1000;// 页面显示时间
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_welcome);

		initView();
		isLogin();
		timerIntent();
	}

	/**
	 * 初始化界面参数
	 */
	private void initView() {
		iv_logo = (ImageView) findViewById(R.id.iv_logo);
		// 动态设置图片的位置
		int screenWidth = ScreenUtils.getScreenWidth(this);
		int screenHeight = ScreenUtils.getScreenHeight(this);
		// The logo gets two thirds of the screen width, centred, with a top margin of a third of
		// the height; on a 1080x1920 screen that is 720px wide and 640px down.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth * 2 / 3,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		layoutParams.setMargins(0, screenHeight / 3, 0, 0);
		iv_logo.setLayoutParams(layoutParams);
		alphaAnimation(iv_logo, 0, 1, SHOWTIME);
	}

	/**
	 * 检测登陆状态并修改intent指向页面
	 */
	private void isLogin() {
		SharedPreferences loginSp = getSharedPreferences("loginSp", MODE_PRIVATE);
		// Defaults to false, so an unset flag sends the user to LoginActivity.
		boolean isLogin = loginSp.getBoolean("isLogin", false);
		if (isLogin) {
			intent = new Intent(this, MainActivity.class);
		} else {
			intent = new Intent(this, LoginActivity.class);
		}
	}

	/**
	 * 使用Timer定时进行页面跳转
	 */
	private void timerIntent() {
		// The task runs on the Timer's own thread, not the UI thread; finish removes the splash
		// from the back stack.
		task = new TimerTask() {
			public void run() {
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				finish();
			}
		};
		Timer timer = new Timer();
		timer.schedule(task, SHOWTIME);
	}

	/** Leaving during the splash (back or home) cancels its timer; coming back starts it again. */
	@Override
	protected void onStop() {
		super.onStop();
		task.cancel();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Builds a new task and Timer, since a TimerTask that has been cancelled cannot be
		// scheduled again.
		timerIntent();
	}
}
