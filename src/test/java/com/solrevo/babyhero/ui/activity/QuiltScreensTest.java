/*
 * Tests the kick-quilt, posture, security, temperature and quilt-temperature screens against
 * BHApplication's static states, EventBus and a Wearable linked to the app's Bluetooth service.
 * Each test begins with the quilt, security and posture states at 100, 200 and 300, with the
 * new-firmware flag false, and with the test object registered on EventBus so that onEvent
 * collects each ModeChangeEvent into modes. Screens built through open are remembered and taken
 * through pause, stop and destroy after the test. The commands a screen sends are checked by
 * comparing the tail of the wearable's last packet with BleCommands' builders.
 */
package com.solrevo.babyhero.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.solrevo.babyhero.BHApplication;
import com.solrevo.babyhero.R;
import com.solrevo.babyhero.device.DeviceStore;
import com.solrevo.babyhero.event.ModeChangeEvent;
import com.solrevo.babyhero.event.TempEvent;
import com.solrevo.babyhero.host.Wearable;
import com.solrevo.babyhero.service.ble.BleCommands;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;

/** Kick-quilt, posture, anti-lost, temperature and quilt temperature list screens. */
@RunWith(RobolectricTestRunner.class)
public class QuiltScreensTest {
	/**
	 * Controllers of every screen built through open, in order, for closeScreens to tear down.
	 */
	private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
	/**
	 * Modes from each ModeChangeEvent, in arrival order.
	 */
	private final List<Integer> modes = new ArrayList<>();

	/**
	 * EventBus calls this public onEvent method for each ModeChangeEvent posted while the test
	 * object is registered.
	 */
	public void onEvent(ModeChangeEvent event) {
		modes.add(event.getMode());
	}

	@Before
	public void appStartsOffAndDisconnected() {
		BHApplication.setQuiltMode(100);
		BHApplication.setSecurityStatus(200);
		BHApplication.setPostureStatus(300);
		BHApplication.setNewFirmware(false);
		// The service that Wearable.phone() returns becomes the app's Bluetooth service; nothing
		// is connected until connect() runs.
		BHApplication.setBluetoothService(Wearable.phone());
		EventBus.getDefault().register(this);
	}

	/** Closing the screens ends their refresh threads and their EventBus registrations. */
	@After
	public void closeScreens() {
		for (ActivityController<? extends Activity> screen : opened) {
			screen.pause().stop().destroy();
		}
		EventBus.getDefault().unregister(this);
	}

	/** The stand-in wearable connects to the app's service. */
	private static Wearable connect() {
		Wearable wearable = new Wearable("02:11:22:33:44:7D");
		// The service is initialized before the connect by MAC; the idle then runs the posted
		// connection callbacks.
		BHApplication.getBluetoothService().initialize();
		BHApplication.getBluetoothService().connect(wearable.mac);
		shadowOf(Looper.getMainLooper()).idle();
		return wearable;
	}

	/** The last packet the wearable got carries this command. */
	private static void assertSent(Wearable wearable, byte[] command) {
		byte[] packet = wearable.written().get(wearable.written().size() - 1);
		// The first 8 bytes of the packet are skipped, and the rest must equal the command byte
		// for byte.
		assertArrayEquals(command, Arrays.copyOfRange(packet, 8, packet.length));
	}

	private <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup() creates, starts and resumes the screen; its controller is recorded for
		// closeScreens.
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		opened.add(controller);
		return controller.get();
	}

	private QuiltActivity openQuilt() {
		return open(QuiltActivity.class, new Intent(RuntimeEnvironment.getApplication(), QuiltActivity.class).putExtra("quilt_temp", ""));
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The refresh thread runs on real time and posts to the main looper: poll until the spinner has moved. */
	private static boolean spins(QuiltActivity quilt) throws InterruptedException {
		// Polls for up to five seconds of real time, sleeping 50 ms after each pass in the loop's
		// update clause.
		for (long deadline = System.nanoTime() + 5_000_000_000L; System.nanoTime() < deadline; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			// A progress above zero shows the refresh thread has run and posted at least once.
			if (quilt.progress > 0) return true;
		}
		return false;
	}

	@Test
	public void quiltTapWhileConnectedTurnsKickQuiltOnThenOff() throws Exception {
		Wearable wearable = connect();
		QuiltActivity quilt = openQuilt();
		quilt.findViewById(R.id.quilt_image).performClick();
		// One tap while connected sets mode 101, sends the quilt command with byte 1 and posts a
		// ModeChangeEvent carrying 101.
		assertEquals(101, BHApplication.getQuiltMode());
		assertSent(wearable, BleCommands.buildQuiltCommand((byte) 1));
		assertEquals(101, (int) modes.get(0));
		assertEquals(quilt.getString(R.string.bed), text(quilt, R.id.quilt_head_status));
		assertTrue(spins(quilt));

		// A second tap sets mode 100 again and sends the command with byte 0.
		quilt.findViewById(R.id.quilt_image).performClick();
		assertEquals(100, BHApplication.getQuiltMode());
		assertSent(wearable, BleCommands.buildQuiltCommand((byte) 0));
		assertEquals(quilt.getString(R.string.open_not), text(quilt, R.id.quilt_head_status));
	}

	@Test
	public void quiltTapWhileNotConnectedOnlyToasts() {
		QuiltActivity quilt = openQuilt();
		quilt.findViewById(R.id.quilt_image).performClick();
		// Without a connection the mode and the status text stay as they were, and only a toast is
		// shown.
		assertEquals(100, BHApplication.getQuiltMode());
		assertEquals("蓝牙未连接", ShadowToast.getTextOfLatestToast());
		assertEquals(quilt.getString(R.string.open_not), text(quilt, R.id.quilt_head_status));
	}

	@Test
	public void quiltShowsTheTemperatureAndTheAlarmLook() {
		// Set before the screen opens, so the screen shows the alarm look from the start.
		BHApplication.setQuiltMode(102);
		QuiltActivity quilt = openQuilt();
		EventBus.getDefault().post(new TempEvent(3657));
		// 3657 is shown as "36.5℃", one decimal cut off rather than rounded to 36.6; 3712 later
		// gives "37.1℃" the same way.
		assertEquals("36.5℃", text(quilt, R.id.quilt_head_temp));
		assertEquals(quilt.getString(R.string.quilt), text(quilt, R.id.quilt_head_status));
		assertEquals(View.VISIBLE, quilt.alarmSpinner.getVisibility());
		assertEquals(View.GONE, quilt.quiltSpinner.getVisibility());
		assertNotNull(quilt.findViewById(R.id.quilt_image).getAnimation());
	}

	@Test
	public void postureTapTogglesOnlyWithTheNewFirmware() {
		Wearable wearable = connect();
		PostureActivity posture = open(PostureActivity.class, null);
		posture.findViewById(R.id.posture_image).performClick();
		// With the old-firmware flag, the tap keeps the state at 300 and shows the no_posture
		// toast instead.
		assertEquals(300, BHApplication.getPostureStatus());
		assertEquals(posture.getString(R.string.no_posture), ShadowToast.getTextOfLatestToast());

		BHApplication.setNewFirmware(true);
		// With the flag set, the same tap sets 301 and sends postureOnCommand; the next tap sets
		// 300 and sends postureOffCommand.
		posture.findViewById(R.id.posture_image).performClick();
		assertEquals(301, BHApplication.getPostureStatus());
		assertSent(wearable, BleCommands.postureOnCommand());
		assertEquals(posture.getString(R.string.open), text(posture, R.id.posture_head_status));
		posture.findViewById(R.id.posture_image).performClick();
		assertEquals(300, BHApplication.getPostureStatus());
		assertSent(wearable, BleCommands.postureOffCommand());
	}

	@Test
	public void securitySwitchTurnsProtectionOnOnlyWhileConnected() {
		SecurityActivity security = open(SecurityActivity.class, null);
		View toggle = security.findViewById(R.id.content_switch);
		toggle.performClick();
		assertEquals(200, BHApplication.getSecurityStatus());
		assertEquals("蓝牙未连接", ShadowToast.getTextOfLatestToast());
		toggle.performClick();

		connect();
		// Once connected, the tap turns protection on: state 201, the protect_safety text and a
		// running scan animation; the next tap clears all three.
		toggle.performClick();
		assertEquals(201, BHApplication.getSecurityStatus());
		assertEquals(security.getString(R.string.protect_safety), text(security, R.id.head_data));
		assertNotNull(security.scanImage.getAnimation());
		toggle.performClick();
		assertEquals(200, BHApplication.getSecurityStatus());
		assertEquals(security.getString(R.string.open_not), text(security, R.id.head_data));
		assertNull(security.scanImage.getAnimation());
	}

	@Test
	public void securityAlarmShowsTheTextAndTheMapAtTheLocationFromAndroid() {
		// Location permissions are granted first, so the screen can get the location that is
		// simulated below.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		BHApplication.setSecurityStatus(202);
		// Built before the screen opens, to compare with the screen's own text; the comment at the
		// assertion explains why two values are allowed.
		String before = SecurityActivity.buildAlarmText(RuntimeEnvironment.getApplication()).toString();
		SecurityActivity security = open(SecurityActivity.class, null);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(31.2304);
		fix.setLongitude(121.4737);
		// simulateLocation hands the fix to the location manager's listeners; the idle runs what
		// they post to the main looper.
		shadowOf((LocationManager) security.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(security.getString(R.string.protect_danger), text(security, R.id.head_data));
		String alarm = text(security, R.id.content_toast);
		// the alarm text holds the time in minutes: it may have turned while the screen opened
		assertTrue(alarm.equals(before) || alarm.equals(SecurityActivity.buildAlarmText(security).toString()));
		MapView map = (MapView) security.findViewById(R.id.security_map);
		assertEquals(View.VISIBLE, map.getVisibility());
		// Both coordinates are shown with six decimals: 31.2304 gives "31.230400".
		assertEquals("31.230400, 121.473700", map.getContentDescription());
	}

	/** Opened from the main screen's icon with the wearable connected: its readings come over the link. */
	@Test
	public void temperatureFromTheMainScreenShowsDegreesAndTheRangeMarkers() {
		Wearable wearable = new Wearable("02:11:22:33:44:7D");
		// Binding the wearable's MAC in DeviceStore's encoding lets MainActivity connect to it
		// when it starts.
		RuntimeEnvironment.getApplication().getSharedPreferences("bind_device", Context.MODE_PRIVATE).edit()
				.putString("mac", DeviceStore.encode(wearable.mac)).commit();
		MainActivity main = open(MainActivity.class, null);
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.main_temperature).performClick();
		// Built from the intent MainActivity started, so the screen gets exactly what the main
		// screen sent.
		TemperatureActivity temperature = open(TemperatureActivity.class, shadowOf(main).getNextStartedActivity());
		// 3650 gives "36.5℃"; readings of -10500 and 12000 show fixed texts instead of degrees.
		wearable.temperature(3650);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("36.5℃", text(temperature, R.id.temperature_data));
		wearable.temperature(-10500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("低温", text(temperature, R.id.temperature_data));
		wearable.temperature(12000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("高温", text(temperature, R.id.temperature_data));

		temperature.findViewById(R.id.temperature_exit).performClick();
		// The screen's controller is the last one opened; taking it out of opened means
		// closeScreens does not destroy it a second time.
		opened.remove(opened.size() - 1).pause().stop().destroy();
		// After destroy, no updateTask is left pending on the screen's handler and the screen is
		// no longer registered on EventBus.
		assertFalse(temperature.handler.hasCallbacks(temperature.updateTask));
		assertFalse(EventBus.getDefault().isRegistered(temperature));
	}

	@Test
	public void quiltTempListsTheTemperaturesThatArrive() {
		QuiltTempActivity quiltTemp = open(QuiltTempActivity.class, null);
		EventBus.getDefault().post(new TempEvent(3657));
		EventBus.getDefault().post(new TempEvent(3712));
		ListView listView = (ListView) quiltTemp.findViewById(R.id.lv_list);
		// Each TempEvent adds one row, and rows keep arrival order, so position 1 holds the second
		// reading, 3712, as "37.1℃".
		assertEquals(2, listView.getAdapter().getCount());
		View row = listView.getAdapter().getView(1, null, listView);
		assertEquals("37.1℃", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
	}
}
