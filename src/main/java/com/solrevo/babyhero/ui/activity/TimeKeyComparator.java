/*
 * Plain Integer order, e.g. compare(6, 3) is positive. A null key throws NullPointerException.
 */
package com.solrevo.babyhero.ui.activity;

import java.util.Comparator;

/**
 * 睡眠图表的时间分片按升序排列, 例如 3 排在 6 之前; 排序不需要界面的任何成员.
 */
class TimeKeyComparator implements Comparator<Integer> {

    TimeKeyComparator(SleepTimeActivity activity) {
    }

    @Override
    public int compare(Integer key1, Integer key2) {
        return key1.compareTo(key2);
    }
}
