/*
 * Date helpers that build a new SimpleDateFormat on every call, using the default time zone and
 * locale. parse returns 0 on bad input, so 0 also serves as the failure value.
 */
package com.solrevo.babyhero.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具: 记录的 date 列是当天零点的毫秒数 (parse(format(t, DATE_FORMAT), DATE_FORMAT)).
 */
public class DateUtils {
    public static final String DATE_FORMAT = "yyyy-MM-dd";

    public static String format(long millis, String pattern) {
        // A fresh formatter per call avoids sharing SimpleDateFormat, which is not thread-safe,
        // across threads.
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    /** 解析失败时返回 0 */
    public static long parse(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String getCurrentTime() {
        // Current clock time as hours and minutes, e.g. "09:05".
        return format(System.currentTimeMillis(), "HH:mm");
    }

    /** 一天中的分钟数, 如 95 -> "01:35" */
    public static String formatMinutes(int minutes) {
        // Values of a day or more keep counting hours, e.g. 1500 gives "25:00".
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }
}
