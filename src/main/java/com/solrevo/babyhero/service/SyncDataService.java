/*
 * Syncs one device's data from the server on a background worker. An incoming intent's
 * syncdata_mac extra goes to the device client, with a callback that is given this service. The
 * sport and sleep methods each empty their local table before requesting fresh records, so stored
 * data is replaced rather than merged.
 */
package com.solrevo.babyhero.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.solrevo.babyhero.api.ApiClient;
import com.solrevo.babyhero.bean.SleepDataBean;
import com.solrevo.babyhero.bean.SportDataBean;
import com.solrevo.babyhero.db.DatabaseHelper;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;

public class SyncDataService extends IntentService {

    final void syncAll() {
        ApiClient.syncApi(this)
                 .request(new SyncAllCallback(this));
    }

    private void syncByMac(String mac) {
        ApiClient.getDeviceClient()
                 .request(mac, new MacSyncCallback(this));
    }

    final void syncSportData(String mac) {
        // A null or empty address returns before the delete, so local sport rows are kept.
        if (TextUtils.isEmpty(mac)) return;

        // 先清空本地运动数据
        DeleteBuilder<SportDataBean, String> builder = DatabaseHelper.getHelper(this)
                                                                     .getSportDao()
                                                                     .deleteBuilder();

        try {
            // Matches every row whose _id is set, emptying the table ahead of the fetch.
            builder.where().isNotNull("_id");
            builder.delete();
        } catch (SQLException e1) {
            e1.printStackTrace();
        }

        ApiClient.sportApi(this)
                 .request(mac, new SportSyncCallback(this, mac));
    }

    final void syncSleepData(String mac) {
        if (TextUtils.isEmpty(mac)) return;

        // 先清空本地睡眠数据
        DeleteBuilder<SleepDataBean, String> builder = DatabaseHelper.getHelper(this)
                                                                     .getSleepDao()
                                                                     .deleteBuilder();

        // Same as the sport path: the delete and request are both skipped for an empty address,
        // and a delete failure does not stop the request.
        try {
            builder.where().isNotNull("_id");
            builder.delete();
        } catch (SQLException e1) {
            e1.printStackTrace();
        }

        ApiClient.sleepApi(this)
                 .request(mac, new SleepSyncCallback(this));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread; a missing extra passes null here.
        syncByMac(intent.getStringExtra("syncdata_mac"));
    }

    public SyncDataService() {
        super(null);
    }

}
