/*
 * Handles the answer to a device lookup. It reads the MAC from the answer and starts both the
 * sport and the sleep download for it on the service. A failed request is only logged.
 */
package com.solrevo.babyhero.service;

import com.solrevo.babyhero.util.AppLog;

import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 服务器认得这个设备时回答 {"mac": mac}, 用它的记录替换本地记录.
 */
class MacSyncCallback implements Callback<Map> {
    private final SyncDataService service;

    MacSyncCallback(SyncDataService service) {
        this.service = service;
    }

    @Override
    public void success(Map result, Response response) {
        // The cast expects the "mac" value in the answer to be a JSON string.
        String mac = (String) result.get("mac");
        service.syncSportData(mac);
        service.syncSleepData(mac);
    }

    @Override
    public void failure(RetrofitError error) {
        AppLog.e("SyncDataService", "syncByMac: " + error.getMessage());
    }
}
