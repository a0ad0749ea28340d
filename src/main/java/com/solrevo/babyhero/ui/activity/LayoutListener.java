/*
 * Runs after the first layout pass. It unregisters itself, then draws a gray 1 dp line from the
 * sport circle's center to the avatar's center into a bitmap the size of lineLayout. The bitmap
 * becomes lineLayout's background, which fades in over 2000 ms.
 */
package com.solrevo.babyhero.ui.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewTreeObserver;

import com.solrevo.babyhero.util.DensityUtils;

/**
 * 布局完成后绘制Sport圆球和头像之间的线条
 */
final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final MainActivity activity;

    LayoutListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        MainActivity a = activity;
        // Removing the listener first keeps later layout passes from drawing the line again.
        a.avatarView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // 起点在Sport圆球的中心, 终点在头像的中心: 两者布局后的位置
        int startX = a.sportCircle.getLeft() + a.sportCircle.getWidth() / 2;
        int startY = a.sportCircle.getTop() + a.sportCircle.getHeight() / 2;
        // Each center is left or top plus half the size, in parent coordinates; for example, left
        // 100 and width 60 give x 130.
        int left = a.avatarView.getLeft() + a.avatarView.getWidth() / 2;
        int top = a.avatarView.getTop() + a.avatarView.getHeight() / 2;
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DensityUtils.dpToPx(a, 1));
        paint.setColor(Color.GRAY);
        Path path = new Path();
        path.moveTo(startX, startY);
        path.lineTo(left, top);
        Bitmap bitmap = Bitmap.createBitmap(a.lineLayout.getWidth(), a.lineLayout.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawPath(path, paint);
        a.lineLayout.setBackground(new BitmapDrawable(a.getResources(), bitmap));
        a.fadeView(a.lineLayout, 0, 1, 2000);
    }
}
