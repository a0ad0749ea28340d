/*
 * Exercises the settings screen's hardware-info row, the about-us toggle, binding and unbinding.
 * connect() links a BLE service to a Wearable at MAC, and commands() reduces what that wearable
 * received to data payloads. Tests can then compare those payloads against the BleCommands
 * builders. The binding lives in two places, the "bind_device" preference (DeviceStore-encoded)
 * and BHApplication's MAC. Unbinding is checked against both, the ORM tables, the wearable's
 * connection and a broadcast.
 */
package com.solrevo.babyhero.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.solrevo.babyhero.BHApplication;
import com.solrevo.babyhero.R;
import com.solrevo.babyhero.activity.HardWareInfoActvity;
import com.solrevo.babyhero.bean.BatteryEvent;
import com.solrevo.babyhero.bean.SleepDataBean;
import com.solrevo.babyhero.bean.SportDataBean;
import com.solrevo.babyhero.db.DatabaseHelper;
import com.solrevo.babyhero.device.DeviceStore;
import com.solrevo.babyhero.host.Wearable;
import com.solrevo.babyhero.service.ble.BleCommands;
import com.solrevo.babyhero.service.ble.BluetoothLeService;
import com.solrevo.babyhero.utils.ACache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	/**
	 * The same MAC is used for the connection, the stored binding and the database rows, so the
	 * unbind assertions can tell its rows from another device's.
	 */
	private static final String MAC = "02:11:22:33:44:7D";

	/**
	 * This is the application context whose preferences, DAOs and sent broadcasts the tests set up
	 * and inspect.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	private SettingActivity open() {
		// setup() runs the activity through create, start and resume, so its views and click
		// handlers are live.
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	/** The app's BLE service linked to the stand-in wearable. */
	private Wearable connect() {
		BluetoothLeService service = Wearable.phone();
		service.initialize();
		BHApplication.setBluetoothService(service);
		Wearable wearable = new Wearable(MAC);
		service.connect(MAC);
		// Idling lets the connection callbacks queued on the main looper run; the assertion then
		// stops any test that depends on a live link.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(wearable.isConnected());
		return wearable;
	}

	/** Payloads of the data packets (not the acknowledgements) the wearable received. */
	private static List<byte[]> commands(Wearable wearable) {
		List<byte[]> commands = new ArrayList<>();
		for (byte[] packet : wearable.written()) {
			// A packet counts as data only when its byte at index 1 is 0, and its payload starts
			// at offset 8, so a 10-byte data packet yields a 2-byte payload.
			if (packet[1] == 0) commands.add(Arrays.copyOfRange(packet, 8, packet.length));
		}
		return commands;
	}

	private static void clickDialogOk() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The idle lets work posted by the button's handler, such as BLE writes and broadcasts,
		// finish before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void hardwareInfoWaitsForTheBluetoothService() {
		// With no service registered, the hardware-info tap must start no activity.
		BHApplication.setBluetoothService(null);
		SettingActivity activity = open();
		activity.findViewById(R.id.setting_hardware_info).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void aboutUsRowOpensAndClosesThePanel() {
		SettingActivity activity = open();
		View row = activity.findViewById(R.id.setting_about_us);
		View panel = activity.findViewById(R.id.rl_aboutus);
		View arrow = activity.findViewById(R.id.setting_about_us_switch);
		row.performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		// The arrow is checked by the resource its background was created from: arrow_down while
		// the panel is open, arrow_up once it is gone.
		assertEquals(R.mipmap.arrow_down, shadowOf(arrow.getBackground()).getCreatedFromResId());
		row.performClick();
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals(R.mipmap.arrow_up, shadowOf(arrow.getBackground()).getCreatedFromResId());
	}

	@Test
	public void unbindAsksThenClearsBindingRecordsAndConnection() {
		Wearable wearable = connect();
		// The binding is seeded in both places the screen reads, the encoded preference and the
		// application's MAC.
		app.getSharedPreferences("bind_device", Context.MODE_PRIVATE).edit().putString("mac", DeviceStore.encode(MAC)).commit();
		BHApplication.setMacAddress(MAC);
		RuntimeExceptionDao<SportDataBean, String> sport = DatabaseHelper.getHelper(app).getSportDao();
		RuntimeExceptionDao<SleepDataBean, String> sleep = DatabaseHelper.getHelper(app).getSleepDao();
		sport.create(new SportDataBean(MAC, 0, 30, "40"));
		// The sport row for a second MAC must survive the unbind, so the expected sport count
		// afterwards is 1 and the sleep count is 0.
		sport.create(new SportDataBean("02:00:00:00:00:01", 0, 30, "40"));
		sleep.create(new SleepDataBean(MAC, 0, 15, "1"));
		SettingActivity activity = open();
		TextView row = (TextView) activity.findViewById(R.id.setting_unbind);

		row.performClick();
		// The tap only opens a confirmation, and the binding stays until OK is pressed.
		assertEquals(MAC, new DeviceStore(app).getBoundMac());
		clickDialogOk();

		assertNull(new DeviceStore(app).getBoundMac());
		assertEquals("", BHApplication.getMacAddress());
		assertEquals(1, sport.countOf());
		assertEquals(0, sleep.countOf());
		List<byte[]> commands = commands(wearable);
		// The last two data payloads must be the quilt command with 0 followed by posture-off, in
		// that order.
		assertArrayEquals(BleCommands.buildQuiltCommand((byte) 0), commands.get(commands.size() - 2));
		assertArrayEquals(BleCommands.postureOffCommand(), commands.get(commands.size() - 1));
		assertFalse(wearable.isConnected());
		boolean told = false;
		// This passes if any broadcast is a GATT-disconnected action carrying unbind=true; other
		// broadcasts are ignored.
		for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
			told |= "com.solrevo.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(broadcast.getAction())
					&& broadcast.getBooleanExtra("unbind", false);
		}
		assertTrue(told);
		// After unbinding, the same row changes its text to the not-bound label.
		assertEquals(activity.getString(R.string.not_bind), row.getText().toString());
	}

	@Test
	public void bindStoresTheKnownMacAndWithNeitherTheTapDoesNothing() {
		BHApplication.setMacAddress("");
		SettingActivity activity = open();
		activity.findViewById(R.id.setting_unbind).performClick();
		// A null latest dialog means no dialog was shown at all, because the application MAC is
		// empty.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		BHApplication.setMacAddress(MAC);
		activity.findViewById(R.id.setting_unbind).performClick();
		clickDialogOk();
		// Once a MAC is known, confirming the dialog stores it as the bound device.
		assertEquals(MAC, new DeviceStore(app).getBoundMac());
	}

	@Test
	public void hardwareInfoShowsWhatTheWearableSentAndFollowsTheBattery() {
		Wearable wearable = connect();
		// what GattBroadcastReceiver caches from the wearable's info and battery replies
		String[] keys = {"hardware_version", "firmware_version", "software_version", "sn_number",
				"manufacturer_name", "device_type", "battery_capacity"};
		String[] values = {"H1.0", "F2.1", "S3.2", "010203-040506", "Solrevo", "BH-1", "80%"};
		int[] ids = {R.id.setting_hardware_version, R.id.setting_firmware_version,
				R.id.setting_hardware_software_version, R.id.setting_hardware_sn,
				R.id.setting_hardware_manufacturer, R.id.setting_device_type, R.id.setting_hardware_power};
		int[] formats = {R.string.setting_hardware_version, R.string.setting_firmware_version,
				R.string.setting_hardware_software_version, R.string.setting_hardware_sn,
				R.string.setting_hardware_manufacturer, R.string.setting_device_type, R.string.setting_hardware_power};
		// The cache is filled before the screen opens, so the info screen can read all seven
		// values as it is created.
		for (int i = 0; i < keys.length; i++) ACache.get(app).put(keys[i], values[i]);

		SettingActivity activity = open();
		activity.findViewById(R.id.setting_hardware_info).performClick();
		List<byte[]> commands = commands(wearable);
		// The tap must send the hardware-info request as the most recent data payload.
		assertArrayEquals(BleCommands.buildHardwareInfoCommand(), commands.get(commands.size() - 1));
		Intent opened = shadowOf(activity).getNextStartedActivity();
		// The info screen is launched with the exact intent the tap started, so any extras it
		// carries are used.
		HardWareInfoActvity info = Robolectric.buildActivity(HardWareInfoActvity.class, opened).setup().get();
		for (int i = 0; i < ids.length; i++) {
			// Each cached value must appear formatted into the matching format string, e.g. "H1.0"
			// through setting_hardware_version.
			assertEquals(info.getString(formats[i], values[i]),
					((TextView) info.findViewById(ids[i])).getText().toString());
		}

		// No looper idle follows this post, so the power row has to update before post() returns.
		EventBus.getDefault().post(new BatteryEvent("75%"));
		assertEquals(info.getString(R.string.setting_hardware_power, "75%"),
				((TextView) info.findViewById(R.id.setting_hardware_power)).getText().toString());
	}
}
