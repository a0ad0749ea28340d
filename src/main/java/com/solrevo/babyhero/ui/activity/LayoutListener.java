package com.solrevo.babyhero.ui.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewTreeObserver;

import com.solrevo.babyhero.util.DensityUtils;
import com.solrevo.babyhero.util.ScreenUtils;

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
        a.avatarView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        int screenHeight = ScreenUtils.getScreenHeight(a);
        // 起点在Sport圆球
        int startX = a.screenWidth - DensityUtils.dpToPx(a, 210);
        int startY = DensityUtils.dpToPx(a, 322);
        // 终点在头像上
        int top = (int) (screenHeight - DensityUtils.dpToPx(a, 20) - a.avatarView.getHeight() * 0.59);
        int left = (int) (a.screenWidth / 2 - a.avatarView.getWidth() * 0.5 + DensityUtils.dpToPx(a, 13));
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DensityUtils.dpToPx(a, 1));
        paint.setColor(Color.GRAY);
        Path path = new Path();
        path.moveTo(startX, startY);
        path.lineTo(left, top);
        Bitmap bitmap = Bitmap.createBitmap(a.screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawPath(path, paint);
        a.lineLayout.setBackground(new BitmapDrawable(a.getResources(), bitmap));
        a.fadeView(a.lineLayout, 0, 1, 2000);
    }
}
