// Stand-in for MPAndroidChart (a chart renderer, not served): see the class comment below.
package com.github.mikephil.charting.components;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's Legend (not served).
 */
public class Legend {
    boolean enabled = true;
    LegendPosition position = LegendPosition.BELOW_CHART_LEFT;
    float xEntrySpace = 6f;
    List<Integer> colors;

    public enum LegendPosition {
        RIGHT_OF_CHART, BELOW_CHART_LEFT
    }

    /**
     * Never read: this stub draws no legend.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public void setXEntrySpace(float xEntrySpace) {
        this.xEntrySpace = xEntrySpace;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }
}
