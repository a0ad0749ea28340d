package com.solrevo.babyhero.service.ble;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.solrevo.babyhero.util.AppLog;

import java.util.UUID;

/**
 * Service for managing connection and data communication with a GATT server
 * hosted on a given Bluetooth LE device.
 */
@SuppressLint("NewApi")
public class BluetoothLeService extends Service {

    final static String TAG = BluetoothLeService.class.getSimpleName();

    /**
     * Static, so the value is shared by every instance of this service.
     */
    public static String lastWrittenKey = "";

    // 定义连接状态为未连接
    private static final int STATE_DISCONNECTED = 0;
    // 定义连接状态为正在连接
    private static final int STATE_CONNECTING = 1;

    private BluetoothManager bluetoothManager;
    BluetoothDevice bluetoothDevice;
    BluetoothAdapter bluetoothAdapter;
    BluetoothGatt bluetoothGatt;
    private String deviceAddress;

    /**
     * connect sets STATE_CONNECTING; the GATT callback sets BluetoothProfile.STATE_CONNECTED or
     * STATE_DISCONNECTED.
     */
    int connectionState = STATE_DISCONNECTED;

    //延时处理
    Handler handler = new Handler();

    //是否需要自动重连
    boolean autoReconnect = true;
    int maxRetries = 10;

    final BluetoothGattCallback gattCallback = new GattEventHandler(this);

    private final IBinder binder = new LocalBinder(this);

    /**
     * 定时重连任务
     */
    ReconnectTask reconnectTask = new ReconnectTask(this);

    // 转成16进制的字符串
    private StringBuilder toHexString(byte[] data) {
        // The initial capacity is only a hint; each byte actually adds three characters, for
        // example {0x0A, 0xFF} becomes "0A FF ".
        StringBuilder sb = new StringBuilder(data.length);
        for (byte byteChar : data) {
            sb.append(String.format("%02X ", byteChar));
        }
        return sb;
    }

    // RSSI广播
    void broadcastRssi(final String action, int rssi) {
        final Intent intent = new Intent(action);
        intent.putExtra("com.solrevo.bluetooth.le.EXTRA_DATA_RSSI", rssi);
        sendBroadcast(intent);
    }

    // 广播
    void broadcastCharacteristic(final String action, BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(action);

        byte[] data = characteristic.getValue();
        // When the value is null or empty, the broadcast is still sent, just without data extras,
        // so receivers must allow for missing extras.
        if (data != null && data.length > 0) {
            intent.putExtra("com.solrevo.bluetooth.le.EXTRA_DATA", toHexString(data).toString());
            intent.putExtra("com.solrevo.bluetooth.le.EXTRA_DATA_BYTE", data);
        }
        sendBroadcast(intent);
    }


    /**
     * 发送广播
     *
     * @param action 发送的对应action
     */
    final void broadcastUpdate(String action) {
        Intent intent = new Intent(action);

        // The "unbind" extra is always false, whatever action is passed in.
        intent.putExtra("unbind", false);
        sendBroadcast(intent);
    }

    /**
     * 写特征参数
     *
     * @param characteristic 特征
     */
    public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            AppLog.d(TAG, "BluetoothAdapter not initialized");
            return;
        }
        // Only starts the write; the result arrives later in the GATT callback, and the return
        // value is ignored.
        bluetoothGatt.writeCharacteristic(characteristic);
    }

    /**
     * 设置一个特征的通知
     * <p/>
     * 当设置成功后，onCharacteristicChanged回调会被触发
     * Usually after call this method, we should write
     * BluetoothGattDescriptor.
     *
     * @param characteristic 特征
     * @param enabled        是否开启通知
     */
    public void setCharacteristicNotify(BluetoothGattCharacteristic characteristic,
                                        boolean enabled) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            AppLog.d(TAG, "BluetoothAdapter not initialized");
            return;
        }
        // This only changes local notification routing; the device starts sending once the CCC
        // descriptor is also written through writeDescriptor.
        bluetoothGatt.setCharacteristicNotification(characteristic, enabled);
    }

    /**
     * 写一个GATT描述符
     *
     * @param descriptor 描述
     */
    public void writeDescriptor(BluetoothGattDescriptor descriptor) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            AppLog.d(TAG, "BluetoothAdapter not initialized");
            return;
        }
        bluetoothGatt.writeDescriptor(descriptor);
    }

    /**
     * 绑定成功
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * 解绑
     */
    @Override
    public boolean onUnbind(Intent intent) {
        // After using a given device, you should make sure that
        // BluetoothGatt.close() is called
        // such that resources are cleaned up properly.  Here
        // close() is
        // invoked when the UI is disconnected from the Service.
        close();
        return super.onUnbind(intent);
    }

    /**
     * 设置是否进行自动重连
     *
     * @param b true为自动重连
     */
    public void setAutoReconnect(boolean b) {
        this.autoReconnect = b;
    }

    /**
     * 向从设备发送数据，单独发送
     *
     * @param data       要发送的数据
     * @param raw true时原样发送，否则先封包
     */
    public void sendData(byte[] data, boolean raw) {
        if (bluetoothGatt != null) {
            BluetoothGattService service =
                    bluetoothGatt.getService(GattEventHandler.SERVICE_UUID);
            if (service != null) {
                BluetoothGattCharacteristic characteristic =
                        service.getCharacteristic(UUID.fromString("00000002-0000-1000-8000-00805f9b34fb"));
                byte[] buf;
                if (raw) {
                    buf = data;
                } else {
                    // The header is computed from the same payload that follows it in the packet.
                    buf = BleCommands.buildPacket(BleCommands.buildHeader(data), data);
                }

                characteristic.setValue(buf);
                writeCharacteristic(characteristic);
            }
        }
    }

    /**
     * Initializes a reference to the local Bluetooth adapter.
     *
     * @return Return true if the initialization is successful.
     */
    public boolean initialize() {
        // For API level 18 and above, get a reference to BluetoothAdapter
        // through
        // BluetoothManager.
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                AppLog.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            AppLog.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        return true;
    }

    /**
     * 连接蓝牙设备.
     * Connects to the GATT server hosted on the Bluetooth LE device.
     *
     * @param address The device address of the destination device.
     * @return Return true if the connection is initiated successfully. The
     * connection result is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    public boolean connect(final String address) {
        // initialize must succeed first, otherwise every connect returns false.
        if (bluetoothAdapter == null || address == null) {
            AppLog.d(TAG,
                    "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        // Previously connected device.  Try to reconnect.
        if (deviceAddress != null && address.equals(deviceAddress)
                && bluetoothGatt != null) {
            AppLog.d(TAG,
                    "Trying to use an existing mBluetoothGatt for connection.");
            // Reusing the old GATT object is only possible while close has not run, because close
            // sets bluetoothGatt to null.
            if (bluetoothGatt.connect()) {
                connectionState = STATE_CONNECTING;

                return true;
            } else {
                return false;
            }
        }

        // An invalid address string makes getRemoteDevice throw IllegalArgumentException rather
        // than return null.
        bluetoothDevice = bluetoothAdapter.getRemoteDevice(address);
        if (bluetoothDevice == null) {
            AppLog.d(TAG, "Device not found.  Unable to connect.");
            return false;
        }
        // We want to directly connect to the device, so we are setting the
        // autoConnect parameter to false.
        bluetoothGatt = bluetoothDevice.connectGatt(this, false, gattCallback);
        AppLog.d(TAG, "Trying to create a new connection.");
        deviceAddress = address;
        connectionState = STATE_CONNECTING;

        return true;
    }

    /**
     * 断开连接
     */
    public void disconnect() {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            AppLog.d(TAG, "BluetoothAdapter not initialized");
            return;
        }
        // Only asks the device to disconnect; resources stay held until close is called.
        bluetoothGatt.disconnect();
    }

    /**
     * After using a given BLE device, the app must call this method to ensure
     * resources are released properly.
     */
    public void close() {
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            // Clearing the reference makes the later null checks reject calls and forces connect
            // to create a new GATT.
            bluetoothGatt = null;
        }
    }

    /**
     * 向蓝牙设备发送命令
     * @return 发送的数据
     */
    public byte[] sendCommand() {
        // As in sendData, nothing is sent before connecting or to a device without the service;
        // null is returned then.
        if (bluetoothGatt == null) return null;
        BluetoothGattService service =
                bluetoothGatt.getService(GattEventHandler.SERVICE_UUID);
        if (service == null) return null;
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString("00000002-0000-1000-8000-00805f9b34fb"));
        byte[] header = BleCommands.buildHeader(BleCommands.buildBatteryQuery());
        // buildBatteryQuery is called twice; the header is computed from one result and the packet
        // uses the other.
        byte[] buf = BleCommands.buildPacket(header, BleCommands.buildBatteryQuery());

        characteristic.setValue(buf);
        writeCharacteristic(characteristic);
        return buf;
    }

    /**
     * 获取到蓝牙的连接状态
     */
    public int getConnectionState() {
        return connectionState;
    }

    /**
     * 获取到蓝牙设备的名字
     */
    public String getDeviceName() {
        return bluetoothGatt == null ? null : bluetoothGatt.getDevice().getName();
    }

    /**
     * 获取到当前是否自动重连
     */
    public boolean isAutoReconnect() {
        return autoReconnect;
    }

    /**
     * 读取蓝牙设备的强度
     */
    public boolean requestRssi() {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            AppLog.d(TAG, "BluetoothAdapter not initialized");
            return false;
        }

        return bluetoothGatt.readRemoteRssi();
    }

}
