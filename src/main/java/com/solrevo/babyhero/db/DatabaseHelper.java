/*
 * SQLite helper for babyhero.db built on ORMLite. onCreate makes the baby, sport and sleep tables
 * from the annotated beans, and the get*Dao methods hand out DAOs that throw unchecked exceptions.
 * getHelper keeps one static instance tied to the application context.
 */
package com.solrevo.babyhero.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.solrevo.babyhero.bean.Baby;
import com.solrevo.babyhero.bean.SleepDataBean;
import com.solrevo.babyhero.bean.SportDataBean;

import java.sql.SQLException;

/**
 * 数据库 babyhero.db: 宝宝, 运动记录和睡眠记录三张表.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DB_NAME = "babyhero.db";
    private static final int DB_VERSION = 1;
    /**
     * Shared instance. It is replaced only when a different application context asks for it.
     */
    private static DatabaseHelper helper;
    /**
     * The application context this instance was made for; getHelper compares against it.
     */
    private final Context context;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    /** 每个 Application 共用一个 helper */
    public static synchronized DatabaseHelper getHelper(Context context) {
        // Comparing application contexts, not the caller's own, lets activities and services share
        // one instance.
        Context app = context.getApplicationContext();
        // Example: the first call from an activity creates the helper. A later call from a service
        // in the same process returns that same helper.
        if (helper == null || helper.context != app) {
            helper = new DatabaseHelper(app);
        }
        return helper;
    }

    /**
     * Runs only when the database file is first created. An SQL failure is rethrown unchecked, so
     * opening the database fails.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Baby.class);
            TableUtils.createTable(connectionSource, SportDataBean.class);
            TableUtils.createTable(connectionSource, SleepDataBean.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    /**
     * RuntimeExceptionDao wraps SQLException in a runtime exception, so callers need no try block.
     */
    public RuntimeExceptionDao<Baby, Integer> getBabyDao() {
        return getRuntimeExceptionDao(Baby.class);
    }

    public RuntimeExceptionDao<SportDataBean, String> getSportDao() {
        return getRuntimeExceptionDao(SportDataBean.class);
    }

    public RuntimeExceptionDao<SleepDataBean, String> getSleepDao() {
        return getRuntimeExceptionDao(SleepDataBean.class);
    }
}
