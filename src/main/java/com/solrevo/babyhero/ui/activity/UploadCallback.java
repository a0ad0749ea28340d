/*
 * Callback for single-record uploads: success logs the server's map at debug level and failure
 * logs the error message. Neither changes the database, so a failed record is not retried from
 * here.
 */
package com.solrevo.babyhero.ui.activity;

import com.solrevo.babyhero.util.AppLog;

import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 单条记录上传的结果只记日志.
 */
class UploadCallback implements Callback<Map> {
    private final MainActivity activity;

    UploadCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void success(Map result, Response response) {
        AppLog.d(MainActivity.TAG, "uploadRecord: " + result);
    }

    @Override
    public void failure(RetrofitError error) {
        AppLog.e(MainActivity.TAG, "uploadRecord: " + error.getMessage());
    }
}
