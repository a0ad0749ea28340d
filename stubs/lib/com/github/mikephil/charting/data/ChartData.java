// Stand-in for MPAndroidChart (a chart renderer, not served): see the class comment below.
package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for MPAndroidChart's ChartData (not served): the x labels and the one data set a chart
 * shows.
 */
public class ChartData<T extends DataSet<?>> {
    private final List<String> xVals;
    private final T dataSet;

    public ChartData(List<String> xVals, T dataSet) {
        this.xVals = xVals;
        this.dataSet = dataSet;
    }

    public ChartData(String[] xVals, T dataSet) {
        this(Arrays.asList(xVals), dataSet);
    }

    public int getXValCount() {
        return xVals.size();
    }

    public T getDataSet() {
        return dataSet;
    }
}
