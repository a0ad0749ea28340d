/*
 * After the server registers the baby, the returned id replaces the local baby's id and is written
 * back through the baby DAO. Then the same sync chain runs as for an already-known baby. Failures
 * are only logged.
 */
package com.solrevo.babyhero.ui.activity;

import com.solrevo.babyhero.bean.Baby;
import com.solrevo.babyhero.db.DatabaseHelper;
import com.solrevo.babyhero.util.AppLog;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 注册成功后保存服务器给的 id, 然后同步.
 */
class BabyRegisterCallback implements Callback<Baby> {
    private final MainActivity activity;

    BabyRegisterCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void success(Baby baby, Response response) {
        activity.baby.set_id(baby.get_id());
        DatabaseHelper.getHelper(activity).getBabyDao().update(activity.baby);
        BabyListCallback.syncBaby(activity);
    }

    @Override
    public void failure(RetrofitError error) {
        AppLog.e(MainActivity.TAG, "registerBaby: " + error.getMessage());
    }
}
