/*
 * Queries the stored sleep samples: the days that have data, one day's samples in time order, the
 * deep and light sleep totals for a day, and the rows still waiting for upload, plus the maps that
 * form the upload body. Instance methods use the DAO taken from a given helper, and the static
 * ones get the shared helper from a Context. SQL errors are printed and turned into empty lists.
 */
package com.solrevo.babyhero.dao;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.solrevo.babyhero.bean.SleepDataBean;
import com.solrevo.babyhero.db.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 睡眠记录的查询.
 */
public class SleepDao {
    private final RuntimeExceptionDao<SleepDataBean, String> dao;

    public SleepDao(DatabaseHelper helper) {
        dao = helper.getSleepDao();
    }

    /** 有记录的日期 (当天零点), 最早的在前 */
    public List<Long> getDates() {
        List<Long> dates = new ArrayList<>();
        try {
            // Selecting only the distinct date column yields one partial bean per day, with only
            // date filled in.
            for (SleepDataBean bean : dao.queryBuilder().distinct().selectColumns("date").orderBy("date", true).query()) {
                dates.add(bean.getDate());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return dates;
    }

    /** 一天的记录, 按时间排序 */
    public List<SleepDataBean> getSleepData(long date) {
        try {
            // Example: rows at minutes 630, 600 and 615 come back as 600, 615, 630.
            return dao.queryBuilder().orderBy("time", true).where().eq("date", date).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /** 一天的 {深睡, 浅睡} 分钟数: 每条记录 15 分钟, 状态 2 为深睡, 1 为浅睡 */
    public static int[] getSleepMinutes(Context context, long date) {
        int[] minutes = new int[2];
        for (SleepDataBean bean : new SleepDao(DatabaseHelper.getHelper(context)).getSleepData(date)) {
            // The status is text parsed through float, so "2" and "2.0" both count as deep sleep,
            // and "1.7" truncates to 1.
            int status = (int) Float.parseFloat(bean.getSleepStatus());
            // Example: statuses 2, 2, 1, 0 give {30, 15}. Awake and not-worn slots add nothing.
            if (status == 2) minutes[0] += 15;
            else if (status == 1) minutes[1] += 15;
        }
        return minutes;
    }


    /** 还没上传的记录: 没有版本或版本被重置为 0 */
    public static List<SleepDataBean> loadRecords(Context context) {
        try {
            // Both null and the text "0" count as not uploaded. Any other version counts as
            // synced.
            return DatabaseHelper.getHelper(context).getSleepDao().queryBuilder().where().isNull("version").or().eq("version", "0").query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Builds one map per record with the five fields sent to the server. version is left out.
     */
    public static List<Map> toMaps(List<SleepDataBean> records) {
        List<Map> maps = new ArrayList<>();
        for (SleepDataBean bean : records) {
            Map<String, Object> map = new HashMap<>();
            map.put("_id", bean.get_id());
            map.put("mac", bean.getMac());
            map.put("date", bean.getDate());
            map.put("time", bean.getTime());
            map.put("sleepStatus", bean.getSleepStatus());
            maps.add(map);
        }
        return maps;
    }
}
