/*
 * Settings screen with a back button, help, hardware info, firmware update, bind or unbind, and an
 * expandable about section. The bound device is read from the "mac" key of the "bind_device"
 * preferences, and that value decides whether the unbind row is shown and which dialog opens.
 * Firmware update disconnects the app's Bluetooth link and starts DfuService with a hex file from
 * internal storage. Progress, error and log broadcasts from the update reach progressReceiver,
 * which is registered on LocalBroadcastManager between onResume and onPause.
 */
package com.solrevo.babyhero.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.solrevo.babyhero.BHApplication;
import com.solrevo.babyhero.R;
import com.solrevo.babyhero.activity.HardWareInfoActvity;
import com.solrevo.babyhero.util.DensityUtils;
import com.solrevo.babyhero.service.DfuService;
import com.solrevo.babyhero.service.ble.BleCommands;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

import de.greenrobot.event.EventBus;
import no.nordicsemi.android.error.GattError;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private ImageView headBg;
	TextView unbindText;
	CheckBox aboutSwitch;
	RelativeLayout aboutUsContainer;
	private TextView aboutUsDescription;
	private RelativeLayout aboutUsLayout;
	NumberProgressBar progressBar;
	SharedPreferences prefs;

	private final BroadcastReceiver progressReceiver = new DfuProgressReceiver(
			this);

	/**
	 * Hides the progress bar and shows a long toast. The toast holds the GattError text for the
	 * full code and, in brackets, the code with bits 0x1000 and 0x2000 cleared. Example: 0x2005
	 * shows as 5.
	 */
	final void showUploadError(int error) {
		progressBar.setVisibility(View.GONE);

		int errorType = error & ~0x3000;
		String errorText = "Upload failed: "
				+ GattError.parse(error) + " ("
				+ errorType + ")";
		Toast.makeText(this, errorText, Toast.LENGTH_LONG).show();
	}

	private void initViews() {
		headBg = (ImageView) findViewById(R.id.head_setting_bg);
		aboutUsContainer = (RelativeLayout) findViewById(R.id.rl_aboutus);
		aboutSwitch = (CheckBox) findViewById(R.id.setting_about_us_switch);
		aboutUsDescription = (TextView) findViewById(R.id.setting_about_us_description);
		aboutUsLayout = (RelativeLayout) findViewById(R.id.setting_about_us);
		progressBar = (NumberProgressBar) findViewById(R.id.number_progress_bar);
		unbindText = (TextView) findViewById(R.id.setting_unbind);
		SimpleDraweeView aboutUsPhoto = (SimpleDraweeView) findViewById(R.id.about_us_photo);
		aboutUsPhoto.setAspectRatio(1.8f);
	}

	private void setupViews() {
		findViewById(R.id.head_setting_back).setOnClickListener(this);
		findViewById(R.id.setting_use_help).setOnClickListener(this);
		findViewById(R.id.setting_hardware_info).setOnClickListener(this);
		findViewById(R.id.setting_hardware_update).setOnClickListener(this);
		unbindText.setOnClickListener(this);
		// prefs must already be set, which onCreate does before calling setupViews.
		if (prefs.getString("mac", "").equals("")) {
			unbindText.setVisibility(View.GONE);
		} else {
			unbindText.setVisibility(View.VISIBLE);
		}
		aboutUsLayout.setOnClickListener(this);
		aboutUsDescription.setText(Html.fromHtml(getResources().getString(
				R.string.setting_about_us_content)));

		aboutSwitch.setOnCheckedChangeListener(new AboutUsCheckListener(this));
		// center the 540dp header image horizontally on the screen
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) headBg
				.getLayoutParams();
		// Example: at density 3 the 540dp image is 1620 px, so on a 1080 px wide screen the offset
		// is (1620 - 1080) / 2 = 270 and the left margin becomes -270. screenWidth is inherited.
		int offset = (DensityUtils.dpToPx(this, 540) - screenWidth) / 2;
		layoutParams.setMargins(-offset, 0, 0, 0);
		headBg.setLayoutParams(layoutParams);
	}

	private void showUnbindDialog() {
		new AlertDialog.Builder(SettingActivity.this)
				.setTitle(
						getResources().getString(R.string.setting_bind_now))
				.setMessage(
						getResources().getString(R.string.unbind_title))
				.setPositiveButton(
						getResources().getString(R.string.ok),
						new UnbindOkListener(this))
				.setNegativeButton(
						getResources().getString(R.string.cancel),
						new UnbindCancelListener(this)).show();
	}

	private void showBindDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				SettingActivity.this);
		builder.setTitle(getResources()
				.getString(R.string.bind_babyhero));
		builder.setPositiveButton(getResources()
				.getString(R.string.ok), new BindOkListener(this));
		builder.setNegativeButton(
						getResources().getString(R.string.cancel),
				new BindCancelListener(this));
		builder.show();
	}

	private void startDfuUpdate() {
		String path = getFilesDir().getPath();

		// The firmware is expected as a file named dy_ther2.hex in the app's internal files
		// directory.
		File hexFile = new File(path, "dy_ther2.hex");
		progressBar.setVisibility(View.VISIBLE);
		// The app's own link is dropped before the update service is started with the same device
		// address.
		BHApplication.getBluetoothService().disconnect();
		final Intent service = new Intent(SettingActivity.this,
				DfuService.class);
		service.putExtra(
				"no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS",
				BHApplication.getMacAddress());
		service.putExtra(
				"no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_NAME",
				BHApplication.getBluetoothService()
						.getDeviceName());
		service.putExtra(
				"no.nordicsemi.android.dfu.extra.EXTRA_MIME_TYPE",
				"application/octet-stream");
		service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_TYPE",
				4);
		service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH",
				hexFile.getPath());
		// Progress and errors come back as local broadcasts to progressReceiver, which is
		// registered only while this screen is resumed.
		startService(service);

	}

	private static IntentFilter createDfuFilter() {
		final IntentFilter filter = new IntentFilter();
		filter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS");
		filter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR");
		filter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_LOG");
		return filter;
	}

	private void closeActivity() {
		// Posts the Integer 2 for subscribers that take an Integer, then finishes.
		EventBus.getDefault().post(2);
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		closeActivity();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_setting_back:
			closeActivity();
			break;
		case R.id.setting_hardware_update:
			// The update and hardware-info actions do nothing while the Bluetooth service is null.
			if (BHApplication.getBluetoothService() != null) {
				startDfuUpdate();
			}
			break;
		case R.id.setting_hardware_info:
			if (BHApplication.getBluetoothService() != null) {
				BHApplication.getBluetoothService().sendData(
						BleCommands.buildHardwareInfoCommand(), false);
				startActivity(new Intent(this, HardWareInfoActvity.class));
			}
			break;
		case R.id.setting_unbind:
			// With no stored mac, the bind dialog opens only when the app has a non-empty current
			// address. With a stored mac, the unbind dialog opens.
			if (prefs.getString("mac", "").equals("")) {
				if (!BHApplication.getMacAddress().equals("")) {
					showBindDialog();
				}
			}else {
				showUnbindDialog();
			}
			break;
		case R.id.setting_about_us:
			// Toggling the checkbox fires AboutUsCheckListener, so a tap on the row behaves like a
			// tap on the switch.
			if (aboutSwitch.isChecked()) {
				aboutSwitch.setChecked(false);
			}else {
				aboutSwitch.setChecked(true);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// Assigned before setupViews, which reads it.
		prefs = getSharedPreferences("bind_device", MODE_PRIVATE);
		setupStatusBar();

		initViews();
		setupViews();

		BHApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				progressReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on resume to match the unregister in onPause.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				progressReceiver, createDfuFilter());
	}
}
