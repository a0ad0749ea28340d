/*
 * Stores the sport records that the server returns for a version check. createOrUpdate inserts
 * records with unknown ids and overwrites those with known ids, and errors are only logged.
 */
package com.solrevo.babyhero.ui.activity;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.solrevo.babyhero.bean.SportDataBean;
import com.solrevo.babyhero.db.DatabaseHelper;
import com.solrevo.babyhero.util.AppLog;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 保存服务器补发的记录 (本地缺的版本和更新的版本).
 */
class SportVersionCallback implements Callback<List<SportDataBean>> {
    private final MainActivity activity;

    SportVersionCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void success(List<SportDataBean> records, Response response) {
        RuntimeExceptionDao<SportDataBean, String> dao = DatabaseHelper.getHelper(activity).getSportDao();
        // An empty list changes nothing. The loop is not one transaction, so an exception partway
        // through keeps the rows already written.
        for (SportDataBean record : records) {
            dao.createOrUpdate(record);
        }
    }

    @Override
    public void failure(RetrofitError error) {
        AppLog.e(MainActivity.TAG, "checkSportVersion: " + error.getMessage());
    }
}
