// Stand-in for MPAndroidChart (a chart renderer, not served): see the class comment below.
package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's YAxis (not served). With no axis maximum set, the chart scales
 * to its largest entry.
 */
public class YAxis extends AxisBase {
    float axisMaxValue = Float.NaN;

    public void setAxisMaxValue(float axisMaxValue) {
        this.axisMaxValue = axisMaxValue;
    }

    public float getAxisMaxValue() {
        return axisMaxValue;
    }
}
