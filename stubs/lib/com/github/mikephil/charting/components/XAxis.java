// Stand-in for MPAndroidChart (a chart renderer, not served): see the class comment below.
package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's XAxis (not served).
 */
public class XAxis extends AxisBase {
    XAxisPosition position = XAxisPosition.TOP;
    int labelsToSkip;
    int textColor = 0xFF000000;

    public enum XAxisPosition {
        TOP, BOTTOM
    }

    /**
     * Never read: no x labels are drawn here.
     */
    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public void setLabelsToSkip(int labelsToSkip) {
        this.labelsToSkip = labelsToSkip;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
