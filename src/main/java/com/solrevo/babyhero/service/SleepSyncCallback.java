/*
 * Stores the sleep samples the server returns for a MAC in the local database. On failure nothing
 * is written and the error is logged.
 */
package com.solrevo.babyhero.service;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.solrevo.babyhero.bean.SleepDataBean;
import com.solrevo.babyhero.db.DatabaseHelper;
import com.solrevo.babyhero.util.AppLog;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 存下服务器上这个 MAC 的睡眠记录.
 */
class SleepSyncCallback implements Callback<List<SleepDataBean>> {
    private final SyncDataService service;

    SleepSyncCallback(SyncDataService service) {
        this.service = service;
    }

    @Override
    public void success(List<SleepDataBean> records, Response response) {
        // The service serves as the Context for the shared helper. Because Retrofit calls success
        // on the main thread, these writes run there.
        RuntimeExceptionDao<SleepDataBean, String> dao = DatabaseHelper.getHelper(service).getSleepDao();
        for (SleepDataBean record : records) {
            // createOrUpdate keys on _id, so a server row for a slot that is already stored
            // replaces the local row, version included.
            dao.createOrUpdate(record);
        }
    }

    @Override
    public void failure(RetrofitError error) {
        AppLog.e("SyncDataService", "sleep: " + error.getMessage());
    }
}
