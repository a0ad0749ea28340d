/*
 * Wraps a bind request. Each outcome is logged under MainActivity's tag, then forwarded to the
 * caller's callback when one was given. A null callback therefore means the result is only logged.
 */
package com.solrevo.babyhero.ui.activity;

import com.solrevo.babyhero.util.AppLog;

import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 设备在服务器上绑定后, 把结果交给调用者的回调 (没有时只记日志).
 */
class BindCallback implements Callback<Map> {
    private final MainActivity activity;
    private final Callback callback;

    BindCallback(MainActivity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void success(Map result, Response response) {
        AppLog.d(MainActivity.TAG, "bindDevice: " + result);
        // The raw Callback receives the same result map and response unchanged.
        if (callback != null) callback.success(result, response);
    }

    @Override
    public void failure(RetrofitError error) {
        AppLog.e(MainActivity.TAG, "bindDevice: " + error.getMessage());
        if (callback != null) callback.failure(error);
    }
}
