/*
 * Displays a QR code, half the screen width, built from the bound device's MAC address, which is
 * read from the "bind_device" preferences and passed through DeviceStore.buildQrContent.
 */
package com.solrevo.babyhero.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.solrevo.babyhero.R;
import com.solrevo.babyhero.device.DeviceStore;
import com.solrevo.babyhero.zxing.decoding.QRCodeEncoder;
import com.google.zxing.WriterException;

public class QRCodeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode);
		ImageView qr = (ImageView) findViewById(R.id.qrcode_img);
		try {
			Bitmap bitmap = QRCodeEncoder.createQRCode(DeviceStore.buildQrContent(getBoundMac()), screenWidth / 2);
			qr.setImageBitmap(bitmap);
		} catch (WriterException e) {
			// If encoding fails, the stack trace is printed and the image view keeps whatever the
			// layout gave it.
			e.printStackTrace();
		}
	}

	public void onPreviousClick(View view) {
		finish();
	}
	private String getBoundMac() {
		return getSharedPreferences("bind_device", MODE_PRIVATE).getString("mac", "");
	}
}
