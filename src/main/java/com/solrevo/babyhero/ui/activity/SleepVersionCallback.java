/*
 * Stores the sleep records that the server returns for a version check. createOrUpdate inserts
 * records with unknown ids and overwrites those with known ids, and errors are only logged.
 */
package com.solrevo.babyhero.ui.activity;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.solrevo.babyhero.bean.SleepDataBean;
import com.solrevo.babyhero.db.DatabaseHelper;
import com.solrevo.babyhero.util.AppLog;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 保存服务器补发的记录 (本地缺的版本和更新的版本).
 */
class SleepVersionCallback implements Callback<List<SleepDataBean>> {
    private final MainActivity activity;

    SleepVersionCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void success(List<SleepDataBean> records, Response response) {
        RuntimeExceptionDao<SleepDataBean, String> dao = DatabaseHelper.getHelper(activity).getSleepDao();
        // An empty list changes nothing. The loop is not one transaction, so an exception partway
        // through keeps the rows already written.
        for (SleepDataBean record : records) {
            dao.createOrUpdate(record);
        }
    }

    @Override
    public void failure(RetrofitError error) {
        AppLog.e(MainActivity.TAG, "checkSleepVersion: " + error.getMessage());
    }
}
