/*
 * Chooses which scanned device to connect to, using the bound MAC read from the activity's
 * DeviceStore. A first-time match is stored encoded in the bind_device preferences before
 * connecting, so later scans take the bound branch.
 */
package com.solrevo.babyhero.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.solrevo.babyhero.BHApplication;
import com.solrevo.babyhero.device.DeviceStore;

/**
 * 扫描结果: 没有绑定设备时绑定扫到的第一个 babyhero 并连接, 已绑定时只连接绑定的那个; 连接前停止扫描
 */
final class BleScanCallback implements BluetoothAdapter.LeScanCallback {

    private final MainActivity activity;

    BleScanCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Read once per scan result, so a device bound while handling this result counts only from
        // the next result on.
        String boundMac = activity.deviceStore.getBoundMac();
        if (boundMac == null) {// 没有绑定
            if ("babyhero".equals(device.getName())) {
                activity.getSharedPreferences("bind_device", Context.MODE_PRIVATE).edit()
                        .putString("mac", DeviceStore.encode(device.getAddress())).commit();
                connect(device);
            }
        } else if (device.getAddress().equals(boundMac)) {// 绑定过
            connect(device);
        }
    }

    /**
     * 服务还没绑定好时只停扫描, 绑定好后 ServiceConnector 会连接已绑定的 MAC
     */
    private void connect(BluetoothDevice device) {
        activity.bleScanner.setScanning(-1, false);
        // The MAC is recorded on the application even when no service exists yet, so it is already
        // available once the service is ready.
        BHApplication.setMacAddress(device.getAddress());
        if (BHApplication.getBluetoothService() != null) {
            BHApplication.getBluetoothService().connect(device.getAddress());
        }
    }
}
