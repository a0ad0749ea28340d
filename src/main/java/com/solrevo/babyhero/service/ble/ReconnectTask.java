package com.solrevo.babyhero.service.ble;

import android.bluetooth.BluetoothProfile;

/**
 * 定时重连: 连接意外断开 (没有 close) 后每隔 RETRY_DELAY 毫秒重连一次, 最多 maxRetries 次, 连上或不再自动重连时停止
 */
final class ReconnectTask implements Runnable {

    static final int RETRY_DELAY = 2000;

    private final BluetoothLeService service;
    int retries = 0;

    ReconnectTask(BluetoothLeService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // bluetoothGatt 为 null 说明已经 close, 是主动断开
        if (!service.autoReconnect || service.bluetoothGatt == null || service.connectionState == BluetoothProfile.STATE_CONNECTED
                || retries >= service.maxRetries) {
            return;
        }
        // Counting before connecting bounds the attempts: with maxRetries 5 and RETRY_DELAY 2000,
        // it gives up after 5 tries, about 10 seconds.
        retries++;
        service.connect(service.bluetoothDevice.getAddress());
        // The task reposts itself, so only the checks at the top end the loop.
        service.handler.postDelayed(this, RETRY_DELAY);
    }
}
