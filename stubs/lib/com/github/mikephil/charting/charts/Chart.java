// Stand-in for MPAndroidChart (a chart renderer, not served): see the class comment below.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;

/**
 * Stand-in for MPAndroidChart's Chart (not served): keeps the data and axes it is given and draws
 * the entries plainly, one slot per x label, scaled to the left axis maximum. Only the members the
 * app calls. It does not animate, highlight, draw borders or a description.
 */
public abstract class Chart<T extends ChartData<?>> extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private String noDataTextDescription = "";
    private T data;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDescription(String description) {
    }

    public void setNoDataTextDescription(String text) {
        noDataTextDescription = text;
    }

    public void setDrawBorders(boolean drawBorders) {
    }

    /**
     * Ignored: this stub handles no touch, where MPAndroidChart turns its gestures on or off with
     * it.
     */
    public void setTouchEnabled(boolean touchEnabled) {
    }

    public void setHighlightEnabled(boolean highlightEnabled) {
    }

    /**
     * Ignored: no grid background is drawn here, unlike MPAndroidChart.
     */
    public void setDrawGridBackground(boolean drawGridBackground) {
    }

    public void animateXY(int durationX, int durationY) {
    }

    public void animateX(int durationX) {
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setData(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSet().getYVals().isEmpty()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.GRAY);
            paint.setTextSize(14 * getResources().getDisplayMetrics().density);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataTextDescription, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        float max = axisLeft.getAxisMaxValue();
        if (Float.isNaN(max)) {
            max = 0;
            for (Entry e : data.getDataSet().getYVals()) {
                max = Math.max(max, e.getVal());
            }
        }
        drawData(canvas, data, getWidth() / (float) data.getXValCount(), getHeight() / (max > 0 ? max : 1));
    }

    /**
     * Draws the entries: entry x index i spans [i * slotWidth, (i + 1) * slotWidth] and a value v
     * stands v * scale above the bottom.
     */
    abstract void drawData(Canvas canvas, T data, float slotWidth, float scale);
}
