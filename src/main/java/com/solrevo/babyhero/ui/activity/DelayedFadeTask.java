/*
 * Runnable that makes the circles' content visible again through setCirclesVisibility on the
 * activity.
 */
package com.solrevo.babyhero.ui.activity;

import android.view.View;

/**
 * 圆球返回后再显示各圆球的内容
 */
final class DelayedFadeTask implements Runnable {

    private final MainActivity activity;

    DelayedFadeTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.setCirclesVisibility(View.VISIBLE);
    }
}
