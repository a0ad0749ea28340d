/*
 * Base screen that measures the display once in onCreate and offers helpers that subclasses call
 * after setContentView. bgCenter shifts an oversized header view left by mLeftMargin to center it,
 * alphaAnimation fades a view, and initWindow makes the system bars translucent.
 */
package com.solrevo.babyhero.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import com.solrevo.babyhero.util.DensityUtils;
import com.solrevo.babyhero.util.ScreenUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class BaseActivity extends Activity {
	public int mScreenWidth;
	public int mScreenHeight;
	public int mLeftMargin;
	public int version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mScreenWidth = ScreenUtils.getScreenWidth(this);
		mScreenHeight = ScreenUtils.getScreenHeight(this);
		// Half of how far 560 dp exceeds the screen width; for example, if dpToPx returns 1680 on
		// a 1080-pixel-wide screen, the margin is (1680 - 1080) / 2 = 300.
		mLeftMargin = (DensityUtils.dpToPx(this, 560) - ScreenUtils.getScreenWidth(this)) / 2;
	}

	public void bgCenter(View view) {
		// The cast requires the view to sit in a LinearLayout; params from any other parent throw
		// ClassCastException.
		LinearLayout.LayoutParams head_bg_lp = (LinearLayout.LayoutParams) view.getLayoutParams();
		head_bg_lp.setMargins(-mLeftMargin, 0, 0, 0);
		view.setLayoutParams(head_bg_lp);
	}

	public void alphaAnimation(View view, float fromAlpha, float toAlpha, long durationTime) {
		AlphaAnimation mAlphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
		mAlphaAnimation.setDuration(durationTime);
		// Keeps the end alpha after the animation finishes instead of snapping back to the start.
		mAlphaAnimation.setFillAfter(true);
		view.setAnimation(mAlphaAnimation);
		mAlphaAnimation.startNow();
	}

	public void initWindow() {
		// Below KitKat nothing changes and the bars stay opaque.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			// Transparent, so content shows through the status bar.
			tintManager.setStatusBarTintColor(Color.TRANSPARENT);
			tintManager.setStatusBarTintEnabled(true);
		}
	}
	

}
