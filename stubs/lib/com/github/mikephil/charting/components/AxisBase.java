// Stand-in for MPAndroidChart (a chart renderer, not served): see the class comment below.
package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's AxisBase (not served).
 */
public class AxisBase {
    boolean enabled = true;
    boolean drawGridLines = true;
    boolean drawAxisLine = true;

    /**
     * Never read: no axes are drawn here.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDrawGridLines(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    public void setDrawAxisLine(boolean drawAxisLine) {
        this.drawAxisLine = drawAxisLine;
    }
}
