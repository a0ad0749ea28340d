/*
 * Handles the server's baby list. If any returned baby has the same id as the activity's local
 * baby, the sync chain runs. Otherwise the activity is asked to register the baby, and the
 * register callback later runs the same chain. Failures are only logged.
 */
package com.solrevo.babyhero.ui.activity;

import com.solrevo.babyhero.bean.Baby;
import com.solrevo.babyhero.util.AppLog;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 服务器上已有本地宝宝的 id 时直接同步, 否则注册宝宝.
 */
class BabyListCallback implements Callback<List<Baby>> {
    private final MainActivity activity;

    BabyListCallback(MainActivity activity) {
        this.activity = activity;
    }

    /** 宝宝有了服务器 id: 绑定设备, 补齐缺的版本, 上传新记录 */
    static void syncBaby(MainActivity activity) {
        activity.bindDevice(null);
        activity.checkSportVersion();
        activity.checkSleepVersion();
        activity.uploadSportData();
        activity.uploadSleepData();
    }

    @Override
    public void success(List<Baby> babies, Response response) {
        for (Baby baby : babies) {
            // The first match ends the loop, and an empty list falls through to registration.
            if (baby.get_id().equals(activity.baby.get_id())) {
                syncBaby(activity);
                return;
            }
        }
        activity.registerBaby();
    }

    @Override
    public void failure(RetrofitError error) {
        AppLog.e(MainActivity.TAG, "listBabies: " + error.getMessage());
    }
}
