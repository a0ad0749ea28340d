/*
 * Custom view that draws a full grey ring with a blue arc on top, both stroked 4dp wide.
 * setProgress keeps the value mod 360 and redraws, and resetCount returns it to 0.
 * PostureRefreshTask and QuiltRefreshTask feed it angles that grow by 2.
 */
package com.solrevo.babyhero.ui.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.solrevo.babyhero.R;

/**
 * 进度圈: 灰色圆环上从顶部顺时针画出 progress 度(0-359)的弧
 */
public class ProgressWheel extends View {
	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private int progress = 0;

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 4dp converted to pixels, e.g. 12 on a density-3 screen; both paints use this width.
		float width = 4 * getResources().getDisplayMetrics().density;
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(width);
		rimPaint.setColor(0xFFDDDDDD);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(width);
		barPaint.setColor(getResources().getColor(R.color.setting_blue));
	}

	public void setProgress(int progress) {
		// Java % keeps values under 360, e.g. 725 becomes 5.
		this.progress = progress % 360;
		invalidate();
	}

	public void resetCount() {
		setProgress(0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float half = rimPaint.getStrokeWidth() / 2;
		// Strokes are centred on the path, so insetting by half the stroke keeps the ring's outer
		// edge inside the view.
		bounds.set(half, half, getWidth() - half, getHeight() - half);
		canvas.drawArc(bounds, 0, 360, false, rimPaint);
		// A start angle of -90 is twelve o'clock and a positive sweep runs clockwise, so 90 fills
		// the top-right quarter.
		canvas.drawArc(bounds, -90, progress, false, barPaint);
	}
}
