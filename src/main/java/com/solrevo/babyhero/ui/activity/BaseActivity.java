/*
 * Base class for the app's activities. onCreate records the screen size, derives marginOffset and
 * registers the activity with BHApplication. Subclasses call setupStatusBar after setContentView
 * and can apply fadeView and bgCenter to their own views.
 */
package com.solrevo.babyhero.ui.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import com.solrevo.babyhero.BHApplication;
import com.solrevo.babyhero.util.DensityUtils;
import com.solrevo.babyhero.util.ScreenUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class BaseActivity extends Activity {

	public int marginOffset;
	public int screenWidth;
	public int screenHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		screenWidth = ScreenUtils.getScreenWidth(this);
		screenHeight = ScreenUtils.getScreenHeight(this);
		// Half the amount by which a 560dp width overflows the screen. For example, 1120px against
		// a 1080px screen gives 20; on a screen wider than 560dp the value is negative.
		marginOffset = (DensityUtils.dpToPx(this, 560) - ScreenUtils.getScreenWidth(this)) / 2;
		BHApplication.getInstance().addActivity(this);
	}

	public void setupStatusBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Available from KitKat onward; on older releases the bars keep their default look.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			SystemBarTintManager statusBarManager = new SystemBarTintManager(this);
			statusBarManager.setTintColor(Color.TRANSPARENT);
			statusBarManager.setStatusBarTintEnabled(true);
		}
	}

	public void fadeView(View view, float fadeFrom, float fadeTo, long duration) {
		AlphaAnimation mHiddenAction = new AlphaAnimation(fadeFrom, fadeTo);
		mHiddenAction.setDuration(duration);
		// setFillAfter keeps the final alpha once the animation ends instead of restoring the
		// view's original alpha.
		mHiddenAction.setFillAfter(true);
		view.setAnimation(mHiddenAction);
		mHiddenAction.startNow();
	}

	public void bgCenter(View v) {
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) v.getLayoutParams();
		// A negative left margin of marginOffset shifts the 560dp view left so its centre lines up
		// with the screen's centre. The view's layout params must be LinearLayout.LayoutParams, or
		// the cast throws ClassCastException.
		param.setMargins(-marginOffset, 0, 0, 0);
		v.setLayoutParams(param);
	}
}
