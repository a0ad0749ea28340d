// Stand-in for MPAndroidChart (a chart renderer, not served): see the class comment below.
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's DataSet (not served): the entries of one series and how they are
 * drawn.
 */
public class DataSet<E extends Entry> {
    private final List<E> yVals;
    private final String label;
    boolean drawValues = true;
    int color = 0xFF8CEAFF;

    public DataSet(List<E> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
    }

    public List<E> getYVals() {
        return yVals;
    }

    /**
     * Never read: this stub draws no value labels.
     */
    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
