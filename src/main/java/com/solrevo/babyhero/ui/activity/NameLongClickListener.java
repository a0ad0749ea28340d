/*
 * A long press on the baby's name toasts MainActivity's statusText as it reads at that moment.
 * Returning true consumes the press, so no ordinary click follows.
 */
package com.solrevo.babyhero.ui.activity;

import android.view.View;
import android.widget.Toast;

/**
 * 长按宝宝名字：显示主页面记下的连接状态文字（statusText）
 */
final class NameLongClickListener implements View.OnLongClickListener {

    private final MainActivity activity;

    NameLongClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        Toast.makeText(activity, activity.statusText, Toast.LENGTH_SHORT).show();
        return true;
    }
}
