/*
 * Finishes a circle tap. Once the expand animation ends, taps are re-enabled and the detail screen
 * for the stored class starts with a fade transition.
 */
package com.solrevo.babyhero.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;

/**
 * 圆球放大动画结束后打开详情页，并允许再次点击
 */
final class CircleOutListener extends AnimatorListenerAdapter {

    private final MainActivity activity;
    private final Class targetClazz;

    CircleOutListener(MainActivity activity, Class targetClazz) {
        this.activity = activity;
        this.targetClazz = targetClazz;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Re-enabled before the activity starts, so the main screen accepts taps again when the
        // user returns.
        activity.enabled = true;
        Intent intent = new Intent(activity, targetClazz);
        if (targetClazz == QuiltActivity.class) {
            // 被子页面必须带 quilt_temp；主页面不记温度，传空串，温度由 TempEvent 实时更新
            intent.putExtra("quilt_temp", "");
        }
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
