// Stand-in for MPAndroidChart (a chart renderer, not served): see the class comment below.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/**
 * Stand-in for MPAndroidChart's LineChart (not served): a straight line through the entries, the
 * area below it filled when the data set asks for it.
 */
public class LineChart extends Chart<LineData> {

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    void drawData(Canvas canvas, LineData data, float slotWidth, float scale) {
        LineDataSet set = data.getDataSet();
        Path line = new Path();
        float firstX = 0;
        float lastX = 0;
        for (Entry e : set.getYVals()) {
            float x = (e.getXIndex() + 0.5f) * slotWidth;
            float y = getHeight() - e.getVal() * scale;
            if (line.isEmpty()) {
                line.moveTo(x, y);
                firstX = x;
            } else {
                line.lineTo(x, y);
            }
            lastX = x;
        }
        if (set.isDrawFilled()) {
            Path fill = new Path(line);
            fill.lineTo(lastX, getHeight());
            fill.lineTo(firstX, getHeight());
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getFillColor());
            paint.setAlpha(set.getFillAlpha());
            canvas.drawPath(fill, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(set.getColor());
        canvas.drawPath(line, paint);
    }
}
