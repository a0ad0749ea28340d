/*
 * Routes a tap on one of the six main-screen circles. The tapped circle is animated out toward its
 * detail screen, using its stored X and a fixed upward offset, while the other circles are
 * animated away. The activity's enabled flag acts as a lock: taps are ignored while it is false,
 * this handler sets it false, and CircleOutListener sets it true when the expand animation ends.
 */
package com.solrevo.babyhero.ui.activity;

import android.content.Context;
import android.view.View;

import com.solrevo.babyhero.R;
import com.solrevo.babyhero.util.DensityUtils;

/**
 * 点击圆球：放大移到屏幕中间并打开详情页，其他圆球移出；动画进行中不响应
 */
final class CircleClickListener implements View.OnClickListener {

    private final MainActivity activity;

    CircleClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MainActivity a = activity;
        // 圆球位置要布局完成后才能算
        if (a.sportCircleX == MainActivity.CIRCLE_X_UNSET) {
            // X positions are computed lazily on the first tap, even when taps are currently
            // disabled.
            a.calculateCircleX();
        }
        if (!a.enabled) {
            return;
        }
        Context c = a.context;
        switch (v.getId()) {
            case R.id.main_circle_sport:
                // Each case passes the tapped circle's stored X and a negative Y offset, converted
                // from dp to pixels; for example, the sport circle moves up 185 dp. In
                // animateCircles, the tapped circle's slot is null.
                a.animateCircleOut(a.sportCircle, SportActivity.class, a.sportCircleX, -DensityUtils.dpToPx(c, 185));
                a.animateCircles(false, null, a.quiltCircle, a.settingCircle, a.securityCircle, a.sleepCircle, a.postureCircle);
                break;
            case R.id.main_circle_quilt:
                a.animateCircleOut(a.quiltCircle, QuiltActivity.class, a.quiltCircleX, -DensityUtils.dpToPx(c, 127));
                a.animateCircles(false, a.sportCircle, null, a.settingCircle, a.securityCircle, a.sleepCircle, a.postureCircle);
                break;
            case R.id.main_circle_setting:
                a.animateCircleOut(a.settingCircle, SettingActivity.class, a.settingCircleX, -DensityUtils.dpToPx(c, 302));
                a.animateCircles(false, a.sportCircle, a.quiltCircle, null, a.securityCircle, a.sleepCircle, a.postureCircle);
                break;
            case R.id.main_circle_security:
                a.animateCircleOut(a.securityCircle, SecurityActivity.class, a.securityCircleX, -DensityUtils.dpToPx(c, 62));
                a.animateCircles(false, a.sportCircle, a.quiltCircle, a.settingCircle, null, a.sleepCircle, a.postureCircle);
                break;
            case R.id.main_circle_sleeptime:
                a.animateCircleOut(a.sleepCircle, SleepTimeActivity.class, a.sleepCircleX, -DensityUtils.dpToPx(c, 92));
                a.animateCircles(false, a.sportCircle, a.quiltCircle, a.settingCircle, a.securityCircle, null, a.postureCircle);
                break;
            case R.id.main_circle_posture:
                a.animateCircleOut(a.postureCircle, PostureActivity.class, a.postureCircleX, -DensityUtils.dpToPx(c, 12));
                a.animateCircles(false, a.sportCircle, a.quiltCircle, a.settingCircle, a.securityCircle, a.sleepCircle, null);
                break;
        }
        // CircleOutListener sets this back to true when its animation ends.
        a.enabled = false;
    }
}
