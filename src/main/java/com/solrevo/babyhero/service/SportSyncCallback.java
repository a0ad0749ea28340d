/*
 * Stores the sport samples the server returns for a MAC in the local database. On failure only the
 * MAC and the error are logged.
 */
package com.solrevo.babyhero.service;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.solrevo.babyhero.bean.SportDataBean;
import com.solrevo.babyhero.db.DatabaseHelper;
import com.solrevo.babyhero.util.AppLog;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 存下服务器上这个 MAC 的运动记录.
 */
class SportSyncCallback implements Callback<List<SportDataBean>> {
    private final SyncDataService service;
    /**
     * Used only to name the device in the failure log.
     */
    private final String mac;

    SportSyncCallback(SyncDataService service, String mac) {
        this.service = service;
        this.mac = mac;
    }

    @Override
    public void success(List<SportDataBean> records, Response response) {
        RuntimeExceptionDao<SportDataBean, String> dao = DatabaseHelper.getHelper(service).getSportDao();
        for (SportDataBean record : records) {
            // Rows with an existing _id are overwritten with the server's values, version
            // included, and new ones are inserted.
            dao.createOrUpdate(record);
        }
    }

    @Override
    public void failure(RetrofitError error) {
        AppLog.e("SyncDataService", "sport of " + mac + ": " + error.getMessage());
    }
}
