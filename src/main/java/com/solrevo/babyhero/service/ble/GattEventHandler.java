/*
 * Turns the wearable's GATT callbacks into local broadcasts and drives connection setup. On
 * connect it cancels any pending reconnect, resets the retry count and starts service discovery.
 * Once services are found it enables notifications on the notify characteristic and writes that
 * characteristic's configuration descriptor. Writes, notifications and RSSI readings are forwarded
 * with their data, and each written data packet stores its key in
 * BluetoothLeService.lastWrittenKey. It shares connectionState, handler, reconnectTask and
 * autoReconnect with its BluetoothLeService.
 */
package com.solrevo.babyhero.service.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import java.util.UUID;

/**
 * GATT 回调: 连接状态, 发现服务后打开通知, 写入/通知/RSSI 都转成 com.solrevo.bluetooth.le.* 广播;
 * 意外断开时 (autoReconnect 为 true) 由 ReconnectTask 重连
 */
final class GattEventHandler extends BluetoothGattCallback {

    static final UUID SERVICE_UUID = UUID.fromString("000018aa-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY_UUID = UUID.fromString("00000001-0000-1000-8000-00805f9b34fb");
    /**
     * Client characteristic configuration descriptor. Writing ENABLE_NOTIFICATION_VALUE to it
     * makes the device start sending notifications.
     */
    static final UUID CCC_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final BluetoothLeService service;

    GattEventHandler(BluetoothLeService service) {
        this.service = service;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            service.connectionState = BluetoothProfile.STATE_CONNECTED;
            // Cancels any queued reconnect and resets its retry count, so a later drop starts a
            // fresh series of retries.
            service.handler.removeCallbacks(service.reconnectTask);
            service.reconnectTask.retries = 0;
            service.broadcastUpdate("com.solrevo.bluetooth.le.ACTION_GATT_CONNECTED");
            // Discovery starts only after the link is up. Its result arrives in
            // onServicesDiscovered.
            gatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            service.connectionState = BluetoothProfile.STATE_DISCONNECTED;
            service.broadcastUpdate("com.solrevo.bluetooth.le.ACTION_GATT_DISCONNECTED");
            // The retry is posted on the service handler after RETRY_DELAY. When autoReconnect is
            // false, the disconnect is only broadcast.
            if (service.autoReconnect) {
                service.handler.postDelayed(service.reconnectTask, ReconnectTask.RETRY_DELAY);
            }
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        BluetoothGattService gattService = gatt.getService(SERVICE_UUID);
        // If the service or the characteristic is missing, notifications stay off, but
        // SERVICES_DISCOVERED is still broadcast below.
        if (gattService != null && gattService.getCharacteristic(NOTIFY_UUID) != null) {
            BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(NOTIFY_UUID);
            // Enabling notifications locally only routes them to onCharacteristicChanged. The
            // descriptor write that follows is what tells the device to send them.
            service.setCharacteristicNotify(characteristic, true);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCC_UUID);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            service.writeDescriptor(descriptor);
        }
        service.broadcastUpdate("com.solrevo.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // Broadcast for every descriptor write, whatever its status.
        service.broadcastUpdate("com.solrevo.bluetooth.le.ACTION_DES_WRITE");
    }

    /**
     * 记下最后写的数据包的键 (十六进制), 应答到来时据此决定下一条命令
     */
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        byte[] data = characteristic.getValue();
        // data[1] is the flag byte, and 0 marks a data packet, so ack packets (10 and 30) are
        // skipped. Byte 10 is the key, after the 8-byte header, the command byte and the version
        // byte. Example: a written sleep read AB 00 00 05 .. .. .. .. 05 00 09 00 00 stores "09".
        if (data != null && data.length > 10 && data[1] == 0) {
            // A static field, so the key is shared with every reader of BluetoothLeService
            // regardless of instance.
            BluetoothLeService.lastWrittenKey = String.format("%02X", data[10]);
        }
        service.broadcastCharacteristic("com.solrevo.bluetooth.le.ACTION_GATT_WRITE", characteristic);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Each notification from the device, data packet or ack, is forwarded unparsed with the
        // characteristic's value.
        service.broadcastCharacteristic("com.solrevo.bluetooth.le.ACTION_DATA_AVAILABLE", characteristic);
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        // Forwards each RSSI reading as it arrives, whatever its status.
        service.broadcastRssi("com.solrevo.bluetooth.le.ACTION_GATT_RSSI", rssi);
    }
}
