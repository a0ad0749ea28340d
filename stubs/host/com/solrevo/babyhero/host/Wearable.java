// Host stand-in for the wearable sensor (a device): see the class comment below.
package com.solrevo.babyhero.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.solrevo.babyhero.service.ble.BluetoothLeService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the wearable (the BLE sensor the app pairs with), replacing the real device under
 * Robolectric's Bluetooth shadows. It is a device named "babyhero" in the shadow adapter: found by a running
 * LE scan when it advertises, it accepts the GATT connection (service 18aa: write characteristic 0002,
 * notify characteristic 0001), acknowledges every data packet the app writes and answers the commands
 * (see BleCommands for the packet format) with packets of its own framing, split into 20-byte notifications,
 * made from the records it is given. All answers are posted to the main looper: idle it to deliver them.
 * <pre>
 *   Wearable.phone();                                   // Bluetooth on, BLE present, BluetoothLeService bindable
 *   Wearable w = new Wearable("02:11:22:33:44:7D");
 *   ... start MainActivity, idle the main looper ...
 *   w.advertise();                                      // the app's scan sees it, binds and connects
 *   w.sport(start, 0x40, 0x60); w.sleep(start, 1, 2);   // a day's records, sent on the app's read commands
 *   w.battery(80); w.info(1, "H1.0"); w.info(4, new byte[]{1, 2, 3, 4, 5, 6});
 *   w.temperature(3650); w.quiltAlarm();                // pushed at once
 *   w.corruptNext();                                    // next packet goes out with a wrong CRC
 *   w.raw(Arrays.copyOfRange(w.frame(0x07, 0x21, 0x80, 42), 0, 5));  // any bytes as one notification
 *   w.drop();                                           // the link is lost (a reconnect is accepted)
 *   w.setInRange(false);                                // unseen by scans, connections refused
 *   w.written(), w.acks()                               // packets the app wrote, the acknowledgements among them
 * </pre>
 */
public class Wearable {

    static final UUID SERVICE = UUID.fromString("000018aa-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("00000002-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("00000001-0000-1000-8000-00805f9b34fb");
    static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String mac;
    public final BluetoothDevice device;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<byte[]> written = new ArrayList<>();
    private final Map<Integer, byte[]> infos = new HashMap<>();
    private byte[] sport, sleep;
    private int battery = 100;
    private int sequence;
    private boolean corrupt;
    private boolean inRange = true;
    private int connections;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;

    /**
     * The phone: Bluetooth on, the BLE feature present, and BluetoothLeService created and handed to bindService.
     */
    public static BluetoothLeService phone() {
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(adapter()).setEnabled(true);
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        shadowOf(context).setComponentNameAndServiceForBindService(
                new ComponentName(context, BluetoothLeService.class), service.onBind(null));
        return service;
    }

    public static BluetoothAdapter adapter() {
        return ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    public Wearable(String mac) {
        this.mac = mac;
        device = adapter().getRemoteDevice(mac);
        shadowOf(device).setName("babyhero");
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /** Out of range it is not seen by scans and refuses connections. */
    public void setInRange(boolean inRange) {
        this.inRange = inRange;
    }

    /** Shows itself to every running LE scan; false when no scan runs (or out of range). */
    public boolean advertise() {
        if (!inRange) return false;
        List<BluetoothAdapter.LeScanCallback> scans = new ArrayList<>(shadowOf(adapter()).getLeScanCallbacks());
        for (BluetoothAdapter.LeScanCallback scan : scans) {
            scan.onLeScan(device, -60, new byte[0]);
        }
        return !scans.isEmpty();
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    /** How many times the app's link came up. */
    public int connections() {
        return connections;
    }

    public List<byte[]> written() {
        return written;
    }

    public List<byte[]> acks() {
        List<byte[]> acks = new ArrayList<>();
        for (byte[] packet : written) {
            if (packet[1] != 0) acks.add(packet);
        }
        return acks;
    }

    /** Sport of one stretch: one activity value every 30 minutes from start. */
    public void sport(long start, int... values) {
        sport = record(start, values);
    }

    /** Sleep of one stretch: one state every 15 minutes from start. */
    public void sleep(long start, int... states) {
        sleep = record(start, states);
    }

    public void battery(int percent) {
        battery = percent;
    }

    public void info(int type, String text) {
        infos.put(type, text.getBytes());
    }

    public void info(int type, byte[] content) {
        infos.put(type, content);
    }

    public void temperature(int hundredths) {
        push(0x07, 0x31, 0x80, hundredths >> 8, hundredths);
    }

    public void quiltAlarm() {
        push(0x07, 0x35, 0x80, 0x01);
    }

    public void corruptNext() {
        corrupt = true;
    }

    public void drop() {
        shadowOf(gatt).notifyDisconnection(mac);
    }

    private static byte[] record(long start, int... samples) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(start);
        byte[] value = new byte[5 + samples.length];
        int[] head = {c.get(Calendar.YEAR) - 2000, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)};
        for (int i = 0; i < value.length; i++) {
            value[i] = (byte) (i < 5 ? head[i] : samples[i - 5]);
        }
        return value;
    }

    /** A new GATT link from the app: offer the service and come up. */
    private void accept(BluetoothGatt gatt) {
        this.gatt = gatt;
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        app = shadow.getGattCallback();
        shadow.setGattCallback(new Link());
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        if (inRange) shadow.notifyConnection(mac);
    }

    /** One packet the app wrote: acknowledge a data packet, then answer its command. */
    private void answer(byte[] packet) {
        if (packet[1] != 0) return;
        send(new byte[]{(byte) 0xAB, 0x10, 0, 0, 0, 0, packet[6], packet[7]});
        int key = packet[10] & 0xFF;
        int value = packet.length > 13 ? packet[13] : 0;
        if (key == 0x09 && sleep != null) {
            push(0x05, 0x02, sleep);
        } else if (key == 0x03 && sport != null) {
            push(0x05, 0x04, sport);
        } else if (key == 0x20) {
            push(0x07, 0x21, 0x80, battery);
        } else if (key == 0x40 && infos.containsKey(value)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(0x80);
            out.write(value);
            out.write(infos.get(value), 0, infos.get(value).length);
            push(0x07, 0x41, out.toByteArray());
        } else if (key == 0x34 && value == 1) {// quilt watch on: the baby is in bed
            push(0x07, 0x35, 0x80, 0x00);
        } else if (key == 0x72) {
            push(0x07, 0x73, 0x80, value);
        }
        if (key == 0x09) push(0x05, 0x06);
        if (key == 0x03) push(0x05, 0x08);
    }

    private void push(int cmd, int key, int... value) {
        send(frame(cmd, key, value));
    }

    private void push(int cmd, int key, byte[] value) {
        send(frame(cmd, key, value));
    }

    /** A data packet of the next sequence number, without sending it (for raw). */
    public byte[] frame(int cmd, int key, int... value) {
        byte[] bytes = new byte[value.length];
        for (int i = 0; i < value.length; i++) bytes[i] = (byte) value[i];
        return frame(cmd, key, bytes);
    }

    /** AB 00, length, CRC-16/0x1021 of the payload, sequence; then the payload: cmd, 00, key, length, value. */
    private byte[] frame(int cmd, int key, byte[] value) {
        byte[] payload = new byte[5 + value.length];
        payload[0] = (byte) cmd;
        payload[2] = (byte) key;
        payload[3] = (byte) (value.length >> 8);
        payload[4] = (byte) value.length;
        System.arraycopy(value, 0, payload, 5, value.length);
        int crc = 0;
        for (byte b : payload) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
        }
        if (corrupt) crc++;
        corrupt = false;
        sequence++;
        byte[] packet = new byte[8 + payload.length];
        byte[] head = {(byte) 0xAB, 0, (byte) (payload.length >> 8), (byte) payload.length,
                (byte) (crc >> 8), (byte) crc, (byte) (sequence >> 8), (byte) sequence};
        System.arraycopy(head, 0, packet, 0, 8);
        System.arraycopy(payload, 0, packet, 8, payload.length);
        return packet;
    }

    /** Sends these bytes as one notification, as they are. */
    public void raw(final byte[] piece) {
        main.post(() -> {
            if (!isConnected()) return;
            notify.setValue(piece);
            app.onCharacteristicChanged(gatt, notify, piece);
        });
    }

    /** Notifies the packet in pieces of at most 20 bytes. */
    private void send(byte[] packet) {
        for (int off = 0; off < packet.length; off += 20) {
            raw(Arrays.copyOfRange(packet, off, Math.min(off + 20, packet.length)));
        }
    }

    /** Sits between the GATT and the app: link changes are delivered later, as a radio would; writes reach the device. */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            if (state == BluetoothGatt.STATE_CONNECTED && !inRange) return;
            if (state == BluetoothGatt.STATE_CONNECTED) connections++;
            // a closed GATT gets no more callbacks, as on a phone
            main.post(() -> {
                if (!shadowOf(g).isClosed()) app.onConnectionStateChange(g, status, state);
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            final byte[] packet = c.getValue().clone();
            written.add(packet);
            app.onCharacteristicWrite(g, c, status);
            main.post(() -> answer(packet));
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            app.onReadRemoteRssi(g, rssi, status);
        }
    }
}
