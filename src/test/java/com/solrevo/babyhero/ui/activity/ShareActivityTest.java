/*
 * Covers sharing a bound device. QRCodeActivity must render the bound MAC as a QR code, and
 * ShareActivity's scan flow binds, shares or rejects a scanned MAC. bind() and boundStored() write
 * and read the "bind_device" preference directly through DeviceStore's encoding, so setup and
 * checks do not go through the screens.
 */
package com.solrevo.babyhero.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.solrevo.babyhero.R;
import com.solrevo.babyhero.device.DeviceStore;
import com.solrevo.babyhero.service.SyncDataService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
	private static final String MAC = "C4:BE:84:12:34:56";

	private final Application app = RuntimeEnvironment.getApplication();

	private void bind(String mac) {
		app.getSharedPreferences("bind_device", Context.MODE_PRIVATE).edit().putString("mac", DeviceStore.encode(mac)).commit();
	}

	private String boundStored() {
		return app.getSharedPreferences("bind_device", Context.MODE_PRIVATE).getString("mac", "");
	}

	@Test
	public void qrCodeOfBoundDeviceDecodesToItsMac() throws Exception {
		bind(MAC);
		QRCodeActivity activity = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
		ImageView qr = (ImageView) activity.findViewById(R.id.qrcode_img);
		// The QR image is read back with ZXing: its pixels are copied into an ARGB array, turned
		// into a luminance source, binarized and decoded.
		Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(w, h, pixels)))).getText();
		assertEquals(MAC, text);
		// The decoded text must equal both the constant and the decoded stored binding.
		assertEquals(DeviceStore.decode(boundStored()), text);
	}

	@Test
	public void addMemberWithoutBoundDeviceAsksToBind() {
		// Nothing is bound here, so the add-member tap must show the bind hint and start no
		// activity.
		ShareActivity activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
		activity.findViewById(R.id.share_add_member).performClick();
		assertEquals(activity.getString(R.string.scan_qrcode_bind), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	private String scan(ShareActivity activity, String mac) {
		activity.findViewById(R.id.share_add_family).performClick();
		// scan() checks that the tap requests MipcaActivityCapture for a result, then returns
		// RESULT_OK with the MAC under "result", and returns the message of the dialog that
		// follows.
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MipcaActivityCapture.class.getName(), request.getComponent().getClassName());
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("result", mac));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void scanBindsFirstDeviceThenSharesItAndRejectsOthers() {
		ShareActivity activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
		// The first scan with nothing bound stores the MAC and starts SyncDataService with it
		// under "syncdata_mac".
		assertEquals(activity.getString(R.string.scan_qrcode_shared), scan(activity, MAC));
		assertEquals(MAC, DeviceStore.decode(boundStored()));
		Intent sync = shadowOf(app).getNextStartedService();
		assertEquals(SyncDataService.class.getName(), sync.getComponent().getClassName());
		assertEquals(MAC, sync.getStringExtra("syncdata_mac"));

		// A different MAC while one is bound is refused, starts no sync and leaves the binding
		// unchanged.
		assertEquals(activity.getString(R.string.scan_qrcode_unbind), scan(activity, "C4:BE:84:00:00:01"));
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(MAC, DeviceStore.decode(boundStored()));

		// Scanning the already-bound MAC again counts as a share and starts another sync.
		assertEquals(activity.getString(R.string.scan_qrcode_shared), scan(activity, MAC));
		assertEquals(MAC, shadowOf(app).getNextStartedService().getStringExtra("syncdata_mac"));
	}
}
