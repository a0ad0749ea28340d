/*
 * Draws one translucent white rectangle from the bottom edge up to a height set by progress, and
 * setProgress stores the value and redraws. Example: in a view 400 high, progress 75 puts the top
 * at 400 × 25 / 100 = 100.
 */
package com.solrevo.babyhero.ui.waveview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 进度水位: setProgress(0-100) 把视图从底部按进度填满, 例如 75 填满下方四分之三.
 */
public class WaveView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int progress;

	public WaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0x66FFFFFF);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Float division keeps fractional tops, e.g. height 90 and progress 50 give 45.0.
		canvas.drawRect(0, getHeight() * (100 - progress) / 100f, getWidth(), getHeight(), paint);
	}
}
