package com.solrevo.babyhero.service;

import com.solrevo.babyhero.util.AppLog;

import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 服务器回答最近绑定的设备 {"mac": mac}, 用它的记录替换本地记录.
 */
class SyncAllCallback implements Callback<Map> {
    private final SyncDataService service;

    SyncAllCallback(SyncDataService service) {
        this.service = service;
    }

    @Override
    public void success(Map result, Response response) {
        String mac = (String) result.get("mac");
        service.syncSportData(mac);
        service.syncSleepData(mac);
    }

    @Override
    public void failure(RetrofitError error) {
        AppLog.e("SyncDataService", "sync: " + error.getMessage());
    }
}
