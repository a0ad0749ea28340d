// Stand-in for MPAndroidChart (a chart renderer, not served): see the class comment below.
package com.github.mikephil.charting.components;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's Legend (not served). c = setEnabled, a(LegendPosition) =
 * setPosition, a(float) = setXEntrySpace, a(List) = setColors.
 */
public class Legend {
    boolean enabled = true;
    LegendPosition position = LegendPosition.BELOW_CHART_LEFT;
    float xEntrySpace = 6f;
    List<Integer> colors;

    public enum LegendPosition {
        RIGHT_OF_CHART, BELOW_CHART_LEFT
    }

    public void c(boolean enabled) {
        this.enabled = enabled;
    }

    public void a(LegendPosition position) {
        this.position = position;
    }

    public void a(float xEntrySpace) {
        this.xEntrySpace = xEntrySpace;
    }

    public void a(List<Integer> colors) {
        this.colors = colors;
    }
}
