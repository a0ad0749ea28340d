/*
 * Binding callback for the Bluetooth service. On connect, it publishes the service through
 * BHApplication, initializes it and, if a device MAC is bound, starts connecting. On disconnect,
 * the published reference is set back to null, so every reader of
 * BHApplication.getBluetoothService must expect null.
 */
package com.solrevo.babyhero.ui.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.solrevo.babyhero.BHApplication;
import com.solrevo.babyhero.service.ble.LocalBinder;
import com.solrevo.babyhero.util.AppLog;

/**
 * 绑定蓝牙服务: 把服务放进 BHApplication, 初始化, 已绑定设备时直接连接它
 */
final class ServiceConnector implements ServiceConnection {

    private final MainActivity activity;

    ServiceConnector(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder service) {
        BHApplication.setBluetoothService(((LocalBinder) service).getService());
        if (!BHApplication.getBluetoothService().initialize()) {
            AppLog.e(MainActivity.TAG, "Unable to initialize Bluetooth");
            activity.finish();
        }
        // A null bound MAC means no device is paired yet, so no connection is attempted.
        String mac = activity.deviceStore.getBoundMac();
        if (mac != null) {
            BHApplication.getBluetoothService().connect(mac);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        BHApplication.setBluetoothService(null);
    }
}
