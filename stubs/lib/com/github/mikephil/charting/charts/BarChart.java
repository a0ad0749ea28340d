// Stand-in for MPAndroidChart (a chart renderer, not served): see the class comment below.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

/**
 * Stand-in for MPAndroidChart's BarChart (not served): one bar per entry in its slot, narrowed by
 * the data set's bar space percent.
 */
public class BarChart extends Chart<BarData> {

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    void drawData(Canvas canvas, BarData data, float slotWidth, float scale) {
        BarDataSet set = data.getDataSet();
        float space = slotWidth * set.getBarSpacePercent() / 200f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(set.getColor());
        for (BarEntry e : set.getYVals()) {
            float left = e.getXIndex() * slotWidth;
            canvas.drawRect(left + space, getHeight() - e.getVal() * scale, left + slotWidth - space, getHeight(), paint);
        }
    }
}
