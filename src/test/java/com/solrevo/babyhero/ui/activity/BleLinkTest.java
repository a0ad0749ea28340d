/*
 * Tests the Bluetooth LE link end to end under Robolectric: MainActivity runs against Wearable
 * objects that advertise, accept connections, queue records, info and raw notifications, and keep
 * what the phone writes and acknowledges. Each test sets up the peer, starts the activity, runs
 * the main looper with idle and then checks the binding, labels, acks, cached info, bus events and
 * stored rows. Static state on BHApplication and BluetoothLeService outlives a test, so reset puts
 * it back after each one.
 */
package com.solrevo.babyhero.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.solrevo.babyhero.BHApplication;
import com.solrevo.babyhero.R;
import com.solrevo.babyhero.bean.BatteryEvent;
import com.solrevo.babyhero.db.DatabaseHelper;
import com.solrevo.babyhero.device.DeviceStore;
import com.solrevo.babyhero.event.TempEvent;
import com.solrevo.babyhero.host.Wearable;
import com.solrevo.babyhero.service.InsertDataService;
import com.solrevo.babyhero.service.ble.BleCommands;
import com.solrevo.babyhero.service.ble.BluetoothLeService;
import com.solrevo.babyhero.ui.dialog.ConnectDialog;
import com.solrevo.babyhero.ui.dialog.QuiltDialog;
import com.solrevo.babyhero.ui.dialog.SecurityDialog;
import com.solrevo.babyhero.util.DateUtils;
import com.solrevo.babyhero.utils.ACache;

import de.greenrobot.event.EventBus;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Bluetooth LE link with the stand-in wearable. */
@RunWith(RobolectricTestRunner.class)
public class BleLinkTest {

    /**
     * Address of the main wearable; the binding stores it in DeviceStore's encoding.
     */
    static final String MAC = "02:11:22:33:44:7D";
    /**
     * Half an hour in milliseconds, used to date records just after today's midnight.
     */
    static final long HALF_HOUR = 30 * 60 * 1000L;

    /**
     * Controller of the activity now running; start and reset destroy it, so at most one
     * MainActivity is live at a time.
     */
    private ActivityController<MainActivity> controller;

    /** Subscriber for what the receiver posts. */
    public static class Events {
        /**
         * Last battery text and temperature seen; they stay null and 0 if no event arrives.
         */
        String battery;
        int temp;

        /**
         * EventBus finds these public methods by the name onEvent and by their parameter type, so
         * each event type reaches its own method.
         */
        public void onEvent(BatteryEvent event) {
            battery = event.getBatteryCapacity();
        }

        public void onEvent(TempEvent event) {
            temp = event.getTemp();
        }
    }

    @Before
    public void phone() {
        Wearable.phone();
    }

    @After
    public void reset() {
        // The last activity is taken through pause, stop and destroy so it does not outlive the
        // test.
        if (controller != null) controller.pause().stop().destroy();
        // The security status, quilt mode and last written key are static, so each test starts
        // again from 200, 100 and an empty key.
        BHApplication.setSecurityStatus(200);
        BHApplication.setQuiltMode(100);
        BluetoothLeService.lastWrittenKey = "";
    }

    /**
     * Runs all work queued on the main looper; the tests call it after each action whose effects
     * are posted there.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Preferences whose "mac" entry holds the bound address in DeviceStore's encoding.
     */
    private static SharedPreferences binding() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("bind_device", Context.MODE_PRIVATE);
    }

    /** Starts MainActivity; an earlier one is closed first. */
    private MainActivity start() {
        if (controller != null) controller.pause().stop().destroy();
        // setup runs create, start, resume and the first layout, then idle runs what they posted.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    private MainActivity connected(Wearable wearable) {
        // The binding is written before start, so the new activity finds the wearable already
        // bound; the assertion stops the test at once if no connection followed.
        binding().edit().putString("mac", DeviceStore.encode(wearable.mac)).commit();
        MainActivity main = start();
        assertTrue(wearable.isConnected());
        return main;
    }

    private static String text(View circle, int id) {
        return ((TextView) circle.findViewById(id)).getText().toString();
    }

    /**
     * Class name of the next activity the screen started, or null if there is none; each call
     * takes one entry off Robolectric's queue.
     */
    private static String nextScreen(MainActivity main) {
        Intent next = shadowOf(main).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Runs the InsertDataService requests the receiver made, as Android would, then delivers their broadcasts. */
    private static void runInsertData(MainActivity main) {
        Intent request;
        // Other service intents are popped and skipped; handleIntent runs the service's work on
        // this thread, so its rows exist before the final idle.
        while ((request = shadowOf(main).getNextStartedService()) != null) {
            if (request.getComponent().getClassName().equals(InsertDataService.class.getName())) {
                Robolectric.buildIntentService(InsertDataService.class, request).create().handleIntent();
            }
        }
        idle();
    }

    @Test
    public void firstStartBindsTheWearableLaterStartConnectsOnlyTheBoundOne() {
        Wearable wearable = new Wearable(MAC);
        // No binding is stored yet, so this first start takes the first wearable that advertises
        // and saves its address.
        MainActivity main = start();
        // advertise reports whether a scan took the advertisement: true here, and false once
        // binding has stopped the scan.
        assertTrue(wearable.advertise());
        idle();
        assertEquals(DeviceStore.encode(MAC), binding().getString("mac", ""));
        assertTrue(wearable.isConnected());
        assertEquals(BluetoothProfile.STATE_CONNECTED, BHApplication.getBluetoothService().getConnectionState());
        assertEquals(main.getString(R.string.babyhero_connect), main.connectView.getText().toString());
        assertFalse("scan stopped", wearable.advertise());

        // later start, the bound one still away: another babyhero is seen but not taken
        Wearable other = new Wearable("02:11:22:33:44:88");
        // The bound wearable leaves range before the restart, so only the other device can be
        // seen.
        wearable.setInRange(false);
        start();
        assertTrue(other.advertise());
        idle();
        // The other device stays unconnected and the binding still holds the first address.
        assertFalse(other.isConnected());
        assertEquals(DeviceStore.encode(MAC), binding().getString("mac", ""));
        wearable.setInRange(true);
        assertTrue(wearable.advertise());
        idle();
        assertTrue(wearable.isConnected());
        // Two connections in all: one after each start of the activity.
        assertEquals(2, wearable.connections());
    }

    @Test
    public void tapWhileConnectedSyncsTheDaysRecordsIntoTheCircles() {
        Wearable wearable = new Wearable(MAC);
        MainActivity main = connected(wearable);
        // Today's midnight, got by formatting now as a date and parsing it back, the same key the
        // DAOs use.
        long today = DateUtils.parse(DateUtils.format(System.currentTimeMillis(), DateUtils.DATE_FORMAT), DateUtils.DATE_FORMAT);
        // each record comes in two notifications: sleep 20 + 6 bytes, sport 20 + the one byte AB
        wearable.sleep(today + HALF_HOUR, 2, 2, 2, 2, 1, 1, 0, 3);
        wearable.sport(today + HALF_HOUR, 0x20, 0, 0xAB);

        // A tap while connected opens the ConnectDialog at once and writes a request whose byte at
        // index 10 is 0x51.
        main.connectView.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConnectDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0x51, wearable.written().get(0)[10]);
        // The wearable's replies run only during idle; afterwards the progress view is gone and
        // the dialog has closed.
        idle();
        // sleep record, sleep end, sport record, sport end: each acknowledged
        assertEquals(4, wearable.acks().size());
        // Each ack carries 0x10 at index 1; the CRC test below shows 0x30 there for a rejected
        // record.
        for (byte[] ack : wearable.acks()) assertEquals(0x10, ack[1]);
        assertEquals(View.GONE, main.connectingProgress.getVisibility());
        assertEquals(main.getString(R.string.babyhero_connect), main.connectView.getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The circles and the sport table change only after the insert requests run and their
        // broadcasts arrive.
        runInsertData(main);
        // deep 4 x 15 + light 2 x 15 minutes
        assertEquals("1" + main.getString(R.string.hour) + "30" + main.getString(R.string.min),
                text(main.sleepCircle, R.id.main_circle_data));
        // sqrt(0x20 * 64 - 1200) + sqrt(0xAB * 64 - 1200) = 29 + 98
        assertEquals(main.getString(R.string.sport_lv3), text(main.sportCircle, R.id.main_circle_data));
        // Three sport rows, one for each sample byte, the zero one included.
        assertEquals(3, DatabaseHelper.getHelper(main).getSportDao().countOf());
    }

    @Test
    public void wrongCrcGetsANegativeAckAndStoresNothing() {
        Wearable wearable = new Wearable(MAC);
        MainActivity main = connected(wearable);
        wearable.sleep(System.currentTimeMillis(), 2, 2, 2, 2);
        // corruptNext spoils the next thing the wearable sends, so the sleep record fails its CRC
        // check.
        wearable.corruptNext();
        main.connectView.performClick();
        idle();
        runInsertData(main);
        // The bad record gets 0x30 at index 1 and the end packet after it the usual 0x10; no sleep
        // row is stored even after the insert requests have run.
        assertEquals(0x30, wearable.acks().get(0)[1]);
        assertEquals(0x10, wearable.acks().get(1)[1]);
        assertEquals(0, DatabaseHelper.getHelper(main).getSleepDao().countOf());
    }

    @Test
    public void deviceInfoBatteryTemperatureAndQuiltAlarmReachTheApp() {
        Wearable wearable = new Wearable(MAC);
        // Info entries 1 to 5 and 8 fill the six cache keys checked below. Entry 4 is written as
        // hex grouped three, three and two bytes with dashes, so bytes 1 to 8 become
        // "010203-040506-0708".
        wearable.info(1, "H1.0");
        wearable.info(2, "F2.0");
        wearable.info(3, "S3.0");
        wearable.info(4, new byte[]{1, 2, 3, 4, 5, 6, 7, 8});
        wearable.info(5, "Solrevo");
        wearable.info(8, "BH-1");
        wearable.battery(80);
        MainActivity main = connected(wearable);
        Events events = new Events();
        // The subscriber is unregistered in finally, so a failing step does not leave it on the
        // default bus for later tests.
        EventBus.getDefault().register(events);
        try {
            // the device info is read after a sync; the battery by the settings' hardware info row
            main.connectView.performClick();
            idle();
            BHApplication.getBluetoothService().sendData(BleCommands.buildHardwareInfoCommand(), false);
            // The reading 3650 arrives unchanged as the TempEvent value.
            wearable.temperature(3650);
            wearable.quiltAlarm();
            idle();
        } finally {
            EventBus.getDefault().unregister(events);
        }
        ACache cache = ACache.get(main);
        assertEquals("H1.0", cache.getAsString("hardware_version"));
        assertEquals("F2.0", cache.getAsString("firmware_version"));
        assertEquals("S3.0", cache.getAsString("software_version"));
        assertEquals("010203-040506-0708", cache.getAsString("sn_number"));
        assertEquals("Solrevo", cache.getAsString("manufacturer_name"));
        assertEquals("BH-1", cache.getAsString("device_type"));
        assertEquals("80%", cache.getAsString("battery_capacity"));
        assertEquals("80%", events.battery);
        assertEquals(3650, events.temp);
        // The quilt alarm sets the quilt mode to 102, opens QuiltDialog and changes the quilt
        // circle's switch text.
        assertEquals(102, BHApplication.getQuiltMode());
        assertEquals(QuiltDialog.class.getName(), nextScreen(main));
        assertEquals(main.getString(R.string.quilt), text(main.quiltCircle, R.id.main_circle_switch));
    }

    @Test
    public void protectedUnexpectedDropAlarmsAndReconnects() {
        // The status goes in as 201; the drop moves it to 202, and after the reconnect it is back
        // at 201.
        BHApplication.setSecurityStatus(201);
        Wearable wearable = new Wearable(MAC);
        MainActivity main = connected(wearable);
        // The wearable ends the link without the phone asking; idle delivers that loss.
        wearable.drop();
        idle();
        assertEquals(202, BHApplication.getSecurityStatus());
        assertEquals(SecurityDialog.class.getName(), nextScreen(main));
        assertEquals(main.getString(R.string.babyhero_not_connect), main.connectView.getText().toString());
        assertEquals(main.getString(R.string.protect_danger), text(main.securityCircle, R.id.main_circle_switch));

        // idleFor moves the looper clock two seconds ahead, so the delayed reconnect runs; a count
        // of 2 means exactly one new connection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, wearable.connections());
        assertEquals(main.getString(R.string.babyhero_connect), main.connectView.getText().toString());
        assertEquals(201, BHApplication.getSecurityStatus());
    }

    @Test
    public void bluetoothOffOrBleMissingMeansNoScan() {
        Wearable wearable = new Wearable(MAC);
        BluetoothAdapter adapter = Wearable.adapter();
        // With the adapter disabled, start launches an activity for result with request code 2001,
        // and no scan takes the advertisement.
        shadowOf(adapter).setEnabled(false);
        MainActivity main = start();
        assertFalse(wearable.advertise());
        assertEquals(2001, shadowOf(main).getNextStartedActivityForResult().requestCode);

        shadowOf(adapter).setEnabled(true);
        // With BLE reported missing, the activity shows the not-supported toast, never scans or
        // connects, and nothing gets bound.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        main = start();
        assertEquals(main.getString(R.string.ble_not_supported), ShadowToast.getTextOfLatestToast());
        assertFalse(wearable.advertise());
        assertFalse(wearable.isConnected());
        assertNull(new DeviceStore(main).getBoundMac());
    }

    /** Without a link a command is dropped, by sendCommand as by sendData. */
    @Test
    public void commandsWithoutALinkAreDropped() {
        BluetoothLeService service = Wearable.phone();
        // sendData must return quietly with no link, and sendCommand must return null.
        service.sendData(BleCommands.buildBatteryQuery(), false);
        assertNull(service.sendCommand());
    }

    @Test
    public void packetsAreJoinedAcrossNotificationsAndOverlongOnesDropped() {
        // 0x31C3 is the standard check value of CRC-16/XMODEM over the ASCII digits 1 to 9.
        assertEquals(0x31C3, BleCommands.crc16("123456789".getBytes(), 0, 9));
        Wearable wearable = new Wearable(MAC);
        MainActivity main = connected(wearable);

        // A battery frame carrying 42 is split into three notifications of 4 bytes, 10 bytes and
        // the last byte, so the receiver must join them before decoding.
        byte[] packet = wearable.frame(0x07, 0x21, 0x80, 42);
        wearable.raw(Arrays.copyOfRange(packet, 0, 4));
        wearable.raw(Arrays.copyOfRange(packet, 4, 14));
        wearable.raw(Arrays.copyOfRange(packet, 14, packet.length)); // the last byte alone
        idle();
        assertEquals("42%", ACache.get(main).getAsString("battery_capacity"));
        assertEquals(1, wearable.acks().size());
        // One ack, and its byte at index 7 matches the frame's byte at index 7.
        assertEquals(packet[7], wearable.acks().get(0)[7]);

        // more bytes than the header announces: dropped, not acknowledged
        packet = wearable.frame(0x07, 0x21, 0x80, 7);
        wearable.raw(Arrays.copyOfRange(packet, 0, 10));
        // copyOfRange past the end pads with one zero byte, so the joined data is one byte longer
        // than the header announces; the battery stays at 42% and the ack count stays at 1.
        wearable.raw(Arrays.copyOfRange(packet, 10, packet.length + 1));
        idle();
        assertEquals("42%", ACache.get(main).getAsString("battery_capacity"));
        assertEquals(1, wearable.acks().size());
    }
}
