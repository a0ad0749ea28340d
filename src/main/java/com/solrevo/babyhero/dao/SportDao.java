/*
 * Queries the stored sport samples: the days that have data, one day's samples in time order, and
 * the rows still waiting for upload, plus the maps for the upload body. Static methods get the
 * shared helper from a Context. SQL errors are printed and give empty lists.
 */
package com.solrevo.babyhero.dao;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.solrevo.babyhero.bean.SportDataBean;
import com.solrevo.babyhero.db.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 运动记录的查询.
 */
public class SportDao {
    private final RuntimeExceptionDao<SportDataBean, String> dao;

    public SportDao(DatabaseHelper helper) {
        dao = helper.getSportDao();
    }

    /** 有记录的日期 (当天零点), 最早的在前 */
    public List<Long> getDates() {
        List<Long> dates = new ArrayList<>();
        try {
            // distinct on the date column alone gives one partial bean per day, with only date
            // set.
            for (SportDataBean bean : dao.queryBuilder().distinct().selectColumns("date").orderBy("date", true).query()) {
                dates.add(bean.getDate());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return dates;
    }

    /** 一天的记录, 按时间排序 */
    public List<SportDataBean> getSportData(long date) {
        try {
            // Samples of one day, keyed by that day's midnight in milliseconds, sorted by minute
            // of day.
            return dao.queryBuilder().orderBy("time", true).where().eq("date", date).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /** 还没上传的记录: 没有版本或版本被重置为 0 */
    public static List<SportDataBean> loadRecords(Context context) {
        try {
            // A row is pending when its version is null or exactly "0".
            return DatabaseHelper.getHelper(context).getSportDao().queryBuilder().where().isNull("version").or().eq("version", "0").query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Builds one map per record with _id, mac, date, time and calValue. version is not sent.
     */
    public static List<Map> toMaps(List<SportDataBean> records) {
        List<Map> maps = new ArrayList<>();
        for (SportDataBean bean : records) {
            Map<String, Object> map = new HashMap<>();
            map.put("_id", bean.get_id());
            map.put("mac", bean.getMac());
            map.put("date", bean.getDate());
            map.put("time", bean.getTime());
            map.put("calValue", bean.getCalValue());
            maps.add(map);
        }
        return maps;
    }
}
