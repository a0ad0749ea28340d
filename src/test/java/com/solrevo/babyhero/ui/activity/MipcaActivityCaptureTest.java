/*
 * Checks the QR scanning screen MipcaActivityCapture against Robolectric's shadow camera. A
 * preview frame holding a QR code of a MAC-like text finishes the screen with RESULT_OK and that
 * text in the "result" extra, and the back button finishes it with RESULT_CANCELED. frame draws
 * the code into NV21 bytes with ZXing's QRCodeWriter. The test feeds these bytes through the
 * shadow camera's preview callback, idling the main looper between frames so the screen's handler
 * can act on each decode.
 */
package com.solrevo.babyhero.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.solrevo.babyhero.R;
import com.solrevo.babyhero.zxing.camera.CameraManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MipcaActivityCaptureTest {
	private ActivityController<MipcaActivityCapture> controller;
	private MipcaActivityCapture activity;

	@Before
	public void open() {
		// the beep is a raw resource the media shadow knows nothing about: give it a length
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		controller = Robolectric.buildActivity(MipcaActivityCapture.class).setup();
		activity = controller.get();
	}

	/** an NV21 preview frame (the shadow camera's 640x480) holding a QR code of text */
	private static byte[] frame(String text) throws Exception {
		int w = 640, h = 480;
		// NV21 size: 640 × 480 = 307,200 luma bytes plus half that again for the interleaved
		// chroma, 460,800 in all.
		byte[] nv21 = new byte[w * h * 3 / 2];
		// Chroma is set to 128 throughout, then the luma plane is overwritten with 255, giving a
		// white grey-scale image.
		Arrays.fill(nv21, (byte) 128);
		Arrays.fill(nv21, 0, w * h, (byte) 255);
		// A 300 × 300 module matrix, which fits inside the 480-pixel frame height.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		for (int y = 0; y < m.getHeight(); y++) {
			for (int x = 0; x < m.getWidth(); x++) {
				// Offsets of 170 and 90 centre the code: 170 + 300 + 170 = 640 and 90 + 300 + 90 =
				// 480; dark modules become luma 0.
				if (m.get(x, y)) nv21[(90 + y) * w + 170 + x] = 0;
			}
		}
		return nv21;
	}

	@Test
	public void previewFrameWithQrCodeIsReturnedAsResult() throws Exception {
		SurfaceView preview = (SurfaceView) activity.findViewById(R.id.preview_view);
		// Called directly with the preview's holder so the screen opens the camera and starts the
		// preview.
		activity.surfaceCreated(preview.getHolder());
		// The camera is read from CameraManager's private field through reflection.
		Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
		assertTrue(shadowOf(camera).isPreviewing());

		// a blank frame first: it fails to decode and the handler asks for the next frame
		shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
		byte[] qr = frame("C4:BE:84:12:34:56");
		long deadline = System.currentTimeMillis() + 10000;
		while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			// The QR frame is fed again on every pass until the screen finishes, or until ten
			// seconds have passed.
			shadowOf(camera).invokePreviewCallback(qr);
		}
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("C4:BE:84:12:34:56", shadowOf(activity).getResultIntent().getStringExtra("result"));
		// Running the rest of the lifecycle must release the camera.
		controller.pause().stop().destroy();
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	public void backClosesTheScreen() {
		// The back button finishes the screen without a result, hence RESULT_CANCELED.
		activity.findViewById(R.id.button_back).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}
}
