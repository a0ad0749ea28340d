/*
 * Drives the device picker end to end under Robolectric. A phone-side BLE service is registered
 * with the application. Two Wearable instances and one named Bluetooth device are then made
 * visible to the screen's LE scan. The test checks the listed rows, the stored binding, the
 * connection state and that the screen finishes after a tap. Advertising, scan callbacks and the
 * click each post work to the main looper, so every group of assertions comes after an idle call.
 */
package com.solrevo.babyhero.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solrevo.babyhero.BHApplication;
import com.solrevo.babyhero.R;
import com.solrevo.babyhero.device.DeviceStore;
import com.solrevo.babyhero.host.Wearable;
import com.solrevo.babyhero.service.ble.BluetoothLeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectDeviceActivityTest {
	@Test
	public void listsFoundWearablesOnceAndBindsTheOneTapped() {
		// The service is initialized and registered before the activity is built, so the screen
		// finds it when setup() creates it.
		BluetoothLeService service = Wearable.phone();
		service.initialize();
		BHApplication.setBluetoothService(service);
		Wearable first = new Wearable("02:11:22:33:44:01");
		Wearable second = new Wearable("02:11:22:33:44:02");
		// This device comes from the same adapter the wearables use and gets the name "headset",
		// but it never advertises as a Wearable.
		BluetoothDevice other = Wearable.adapter().getRemoteDevice("02:11:22:33:44:99");
		shadowOf(other).setName("headset");
		// The GPS provider is enabled before setup(), so the state is already in place when the
		// activity is created.
		shadowOf((LocationManager) service.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		SelectDeviceActivity activity = Robolectric.buildActivity(SelectDeviceActivity.class).setup().get();

		assertTrue(first.advertise());
		second.advertise();
		// The first wearable advertises a second time, so the count of 2 below also shows that a
		// repeat does not add a second row.
		first.advertise();
		// The headset is handed to every LE scan callback registered on the adapter, with RSSI -70
		// and an empty scan record, and it must not become a row.
		for (BluetoothAdapter.LeScanCallback scan : shadowOf(Wearable.adapter()).getLeScanCallbacks()) {
			scan.onLeScan(other, -70, new byte[0]);
		}
		shadowOf(Looper.getMainLooper()).idle();
		// The list is the first child of the content view, which is where the activity's root
		// layout sits.
		ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(2, list.getAdapter().getCount());
		// Row 1 holds the second wearable, so rows follow the order of first advertisement: the
		// first wearable at 0, the second at 1.
		TextView mac = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.device_mac);
		assertEquals(second.mac, mac.getText().toString());

		shadowOf(list).performItemClick(1);
		shadowOf(Looper.getMainLooper()).idle();
		// The preference holds the MAC in DeviceStore's encoded form, so it is decoded before
		// comparing; the empty-string default only matters if nothing was stored.
		assertEquals(second.mac, DeviceStore.decode(activity.getSharedPreferences("bind_device", Context.MODE_PRIVATE).getString("mac", "")));
		assertTrue(second.isConnected());
		assertFalse(first.isConnected());
		assertTrue(activity.isFinishing());
	}
}
