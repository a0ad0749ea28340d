/*
 * Orders sleep records by version, ascending, using parsed floats, e.g. "4.0" sorts before "10.0",
 * which text order would reverse. A non-numeric version throws NumberFormatException.
 */
package com.solrevo.babyhero.ui.activity;

import com.solrevo.babyhero.bean.SleepDataBean;

import java.util.Comparator;

/**
 * 按版本升序 ("4.0" 这样的文本按数值比较).
 */
class SleepVersionComparator implements Comparator<SleepDataBean> {

    SleepVersionComparator(MainActivity activity) {
    }

    @Override
    public int compare(SleepDataBean a, SleepDataBean b) {
        return Float.compare(Float.parseFloat(a.getVersion()), Float.parseFloat(b.getVersion()));
    }
}
