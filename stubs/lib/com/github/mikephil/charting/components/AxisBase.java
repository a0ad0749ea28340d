// Stand-in for MPAndroidChart (a chart renderer, not served): see the class comment below.
package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's AxisBase (not served). c = setEnabled, a(boolean) =
 * setDrawGridLines, b(boolean) = setDrawAxisLine.
 */
public class AxisBase {
    boolean enabled = true;
    boolean drawGridLines = true;
    boolean drawAxisLine = true;

    public void c(boolean enabled) {
        this.enabled = enabled;
    }

    public void a(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    public void b(boolean drawAxisLine) {
        this.drawAxisLine = drawAxisLine;
    }
}
