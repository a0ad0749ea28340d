// Stand-in for MPAndroidChart (a chart renderer, not served): see the class comment below.
package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's YAxis (not served). a(float) = setAxisMaxValue; with none set the
 * chart scales to its largest entry.
 */
public class YAxis extends AxisBase {
    float axisMaxValue = Float.NaN;

    public void a(float axisMaxValue) {
        this.axisMaxValue = axisMaxValue;
    }

    public float getAxisMaxValue() {
        return axisMaxValue;
    }
}
