// Stand-in for MPAndroidChart (a chart renderer, not served): see the class comment below.
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's LineDataSet (not served).
 */
public class LineDataSet extends DataSet<Entry> {
    boolean drawCircles = true;
    boolean cubic;
    float cubicIntensity = 0.2f;
    boolean drawFilled;
    int fillColor = 0xFF8CEAFF;
    int fillAlpha = 85;

    public LineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    public void setDrawCircles(boolean drawCircles) {
        this.drawCircles = drawCircles;
    }

    public void setDrawCubic(boolean cubic) {
        this.cubic = cubic;
    }

    public void setCubicIntensity(float cubicIntensity) {
        // This stub stores the intensity as given, unlike MPAndroidChart, which clamps it to
        // between 0.05 and 1.
        this.cubicIntensity = cubicIntensity;
    }

    public void setDrawFilled(boolean drawFilled) {
        this.drawFilled = drawFilled;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public void setFillAlpha(int fillAlpha) {
        this.fillAlpha = fillAlpha;
    }

    public boolean isDrawFilled() {
        return drawFilled;
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getFillAlpha() {
        return fillAlpha;
    }
}
