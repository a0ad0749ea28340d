/*
 * Family sharing screen. Scanning a QR code through MipcaActivityCapture returns a device mac
 * under request code 999. If no device is bound yet, the scanned mac is stored encoded in the
 * "bind_device" preferences. When the scanned mac matches the bound one, SyncDataService starts
 * with it and the shared prompt appears; otherwise the unbind prompt appears. Adding a family
 * member opens QRCodeActivity only when a device is bound. The public methods that take a View
 * match the signature used by layout click attributes.
 */
package com.solrevo.babyhero.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.solrevo.babyhero.R;
import com.solrevo.babyhero.device.DeviceStore;
import com.solrevo.babyhero.service.SyncDataService;

public class ShareActivity extends BaseActivity {
	/**
	 * Shows a dialog with the given message resource and a single OK button handled by
	 * ScanDialogOkListener.
	 */
	private void showUnbindPrompt(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(id);
		builder.setNegativeButton(R.string.ok, new ScanDialogOkListener(this));
		builder.create().show();
	}

	private void startSync(String mac) {
		Intent i = new Intent(this, SyncDataService.class);
		i.putExtra("syncdata_mac", mac);
		startService(i);
	}

	private String getBoundMac() {
		SharedPreferences preferences = getSharedPreferences("bind_device", MODE_PRIVATE);
		// The stored value is passed through DeviceStore.decode. Callers compare the result with
		// "" to tell whether a device is bound.
		return DeviceStore.decode(preferences.getString("mac", ""));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Only a successful result from the scan started with code 999 is handled, and other
		// results go straight to super.
		if (requestCode == 999 && Activity.RESULT_OK == resultCode) {
			Bundle bundle = intent.getExtras();
			String mac = bundle.getString("result");

			String localMac = getBoundMac();
			if (localMac.equals("")) {
				SharedPreferences preferences = getSharedPreferences(
						"bind_device", MODE_PRIVATE);
				// The first scan binds the device: with nothing stored, the scanned mac is saved
				// and treated as the bound one.
				preferences.edit().putString("mac", DeviceStore.encode(mac)).commit();
				localMac = mac;
			}
			// Example: with nothing stored, scanning A saves A, then syncs and shows the shared
			// prompt. With A stored, scanning B stores nothing and shows the unbind prompt.
			if (mac.equals(localMac)) {
				startSync(mac);
				showUnbindPrompt(R.string.scan_qrcode_shared);
			} else {
				showUnbindPrompt(R.string.scan_qrcode_unbind);
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	public void onAddFamilyClick(View v) {
		Intent intent = new Intent(this, MipcaActivityCapture.class);
		// The result arrives in onActivityResult under request code 999.
		startActivityForResult(intent, 999);
	}

	public void onAddFamilyMemberClick(View v) {
		// Without a bound device, a toast is shown instead of the QR code screen.
		if (getBoundMac().equals("")) {
			Toast.makeText(this, R.string.scan_qrcode_bind, Toast.LENGTH_SHORT)
					.show();
		} else {
			startActivity(new Intent(this, QRCodeActivity.class));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
	}

	public void onFinishClick(View v) {
		finish();
	}
}
