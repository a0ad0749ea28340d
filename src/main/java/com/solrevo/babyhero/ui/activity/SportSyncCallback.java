/*
 * Result handler for a batch upload of sport records; records is the batch that was sent. On
 * success, each record gets the server's version string and is written back to the local database.
 * On failure, the error is only logged and versions stay unchanged.
 */
package com.solrevo.babyhero.ui.activity;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.solrevo.babyhero.bean.SportDataBean;
import com.solrevo.babyhero.db.DatabaseHelper;
import com.solrevo.babyhero.util.AppLog;

import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 上传成功后给发出去的记录标上服务器给的版本; 失败时记录保持未上传, 下次再发.
 */
class SportSyncCallback implements Callback<Map> {
    private final MainActivity activity;
    private final List<SportDataBean> records;

    SportSyncCallback(MainActivity activity, List<SportDataBean> records) {
        this.activity = activity;
        this.records = records;
    }

    @Override
    public void success(Map result, Response response) {
        // Gson 把数字读成 double, 版本以 "4.0" 这样的文本保存
        String version = String.valueOf(result.get("version"));
        RuntimeExceptionDao<SportDataBean, String> dao = DatabaseHelper.getHelper(activity).getSportDao();
        // Every record in the batch gets the same version, e.g. {"version": 4} yields "4.0". A
        // reply without that key stores the text "null", since String.valueOf turns a null into
        // that text.
        for (SportDataBean record : records) {
            record.setVersion(version);
            // ORMLite update writes by id, so a record not already stored is not inserted.
            dao.update(record);
        }
    }

    @Override
    public void failure(RetrofitError error) {
        AppLog.e(MainActivity.TAG, "uploadSport: " + error.getMessage());
    }
}
