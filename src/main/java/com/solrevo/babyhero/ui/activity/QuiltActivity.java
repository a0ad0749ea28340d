/*
 * Shows and toggles the quilt state kept in BHApplication. refreshState reads the current mode and
 * sets every view for it: text, images, header background, which spinner is visible, and the
 * shaking image. Tapping the image sends an on or off command over the Bluetooth service, stores
 * the new mode and posts a ModeChangeEvent. This activity is registered on EventBus, so it
 * receives that event itself and redraws through onEvent. TempEvents update the temperature label,
 * and returning from the screen posts the Integer 1 before finishing.
 */
package com.solrevo.babyhero.ui.activity;

import android.bluetooth.BluetoothProfile;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrevo.babyhero.BHApplication;
import com.solrevo.babyhero.R;
import com.solrevo.babyhero.event.ModeChangeEvent;
import com.solrevo.babyhero.event.TempEvent;
import com.solrevo.babyhero.service.ble.BleCommands;
import com.solrevo.babyhero.ui.weight.ProgressWheel;

import de.greenrobot.event.EventBus;

/**
 * Screen for one quilt mode held in BHApplication.getQuiltMode(): 100 is off, 101 and 102 are
 * on, and 102 also shakes the image and shows the alarm spinner.
 */
public class QuiltActivity extends BaseActivity implements View.OnClickListener {
	private TextView tempText;
	private TextView statusText;
	private ImageView quiltImage;
	private TextView toastText;

	ProgressWheel quiltSpinner;
	ProgressWheel alarmSpinner;
	int progress = 0;
	boolean threadRunning;

	private Runnable refreshTask;
	private RelativeLayout headLayout;

	private void initViews() {
		tempText = (TextView) findViewById(R.id.quilt_head_temp);
		statusText = (TextView) findViewById(R.id.quilt_head_status);
		headLayout = (RelativeLayout) findViewById(R.id.quilt_head);
		toastText = (TextView) findViewById(R.id.quilt_toast);

		quiltImage = (ImageView) findViewById(R.id.quilt_image);
		quiltSpinner = (ProgressWheel) findViewById(R.id.quilt_spinner);
		alarmSpinner = (ProgressWheel) findViewById(R.id.alarm_spinner);
	}

	private void setupViews() {
		quiltImage.setOnClickListener(this);
		findViewById(R.id.head_back).setOnClickListener(this);

		refreshTask = new QuiltRefreshTask(this);
		// refreshState runs before the intent extra is read, so a non-empty "quilt_temp" value
		// replaces the "0.0℃" placeholder that mode 100 writes.
		refreshState();

		String temp = getIntent().getStringExtra("quilt_temp");
		if (!temp.equals("")) {
			tempText.setText(temp);
		}

		// Runs each time this screen is created.
		BHApplication.setThirdFlag(false);
	}

	private void refreshState() {
		// An unknown mode matches no case and leaves every view as it was. Every known case resets
		// progress and the quilt spinner count.
		switch (BHApplication.getQuiltMode()) {
		case 100:
			tempText.setText("0.0℃");
			statusText.setText(R.string.open_not);
			tempText.setVisibility(View.GONE);
			// Stops the shake that mode 102 may have started on the same image.
			quiltImage.clearAnimation();
			quiltImage.setImageResource(R.mipmap.none_quilt);
			toastText.setText(R.string.quilt_toast_not_open);
			headLayout.setBackgroundResource(R.mipmap.bg_off);
			quiltSpinner.setVisibility(View.VISIBLE);
			alarmSpinner.setVisibility(View.GONE);
			progress = 0;
			quiltSpinner.resetCount();
			break;
		case 101:
			statusText.setText(R.string.bed);
			tempText.setVisibility(View.VISIBLE);
			quiltImage.clearAnimation();
			quiltImage.setImageResource(R.mipmap.on_quilt);
			toastText.setText(R.string.quilt_toast_not_alarm);
			headLayout.setBackgroundResource(R.mipmap.bg_quilt);
			quiltSpinner.setVisibility(View.VISIBLE);
			alarmSpinner.setVisibility(View.GONE);
			progress = 0;
			quiltSpinner.resetCount();
			// Starts the refresh task on a new thread unless threadRunning is true. Mode 102 uses
			// the same guard.
			if (!threadRunning) {
				new Thread(refreshTask).start();
			}
			break;
		case 102:
			statusText.setText(R.string.quilt);
			tempText.setVisibility(View.VISIBLE);
			toastText.setText(R.string.quilt_toast_alarm);

			quiltImage.setImageResource(R.mipmap.alarm_quilt);
			headLayout.setBackgroundResource(R.mipmap.bg_alarm);
			alarmSpinner.setVisibility(View.VISIBLE);
			quiltSpinner.setVisibility(View.GONE);
			// Rotates between 0 and 15 degrees around the image centre. With a 100 ms duration and
			// REVERSE repeat, each swing takes 100 ms, so a full back-and-forth takes 200 ms, and
			// it repeats until clearAnimation is called.
			RotateAnimation mAnimation = new RotateAnimation(0, +15,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			mAnimation.setRepeatMode(Animation.REVERSE);
			mAnimation.setRepeatCount(Animation.INFINITE);
			mAnimation.setDuration(100);
			quiltImage.startAnimation(mAnimation);
			progress = 0;
			quiltSpinner.resetCount();
			if (!threadRunning) {
				new Thread(refreshTask).start();
			}
			break;
		}
	}

	private void closeActivity() {
		// Posts a plain Integer rather than an event class, so only subscribers that take an
		// Integer receive it.
		EventBus.getDefault().post(1);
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
		case R.id.head_back:
			closeActivity();
			break;
		case R.id.quilt_image:
			// From off (100), the on command (byte 1) is sent only while the link is connected,
			// and the mode becomes 101. From 101 or 102, the off command (byte 0) is sent and the
			// mode becomes 100.
			if (BHApplication.getQuiltMode() == 100) {
				if (BHApplication.getBluetoothService().getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
					BHApplication.getBluetoothService().sendData(
							BleCommands.buildQuiltCommand((byte) 1), false);
					BHApplication.setQuiltMode(101);
				} else {
					Toast.makeText(this, "蓝牙未连接", Toast.LENGTH_SHORT).show();
				}
			} else {
				BHApplication.getBluetoothService().sendData(
						BleCommands.buildQuiltCommand((byte) 0), false);
				BHApplication.setQuiltMode(100);
			}
			// Posted even when the connection check failed. In that case the mode is still 100 and
			// the redraw repeats the off state.
			EventBus.getDefault().post(new ModeChangeEvent(BHApplication.getQuiltMode()));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quilt);
		setupStatusBar();

		initViews();
		setupViews();

		EventBus.getDefault().register(this);
		BHApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public void onEvent(ModeChangeEvent event) {
		BHApplication.setQuiltMode(event.getMode());
		refreshState();
	}

	public void onEvent(TempEvent event) {
		// temperature arrives in hundredths of a degree
		int temp = event.getTemp();
		// Integer division truncates and does not round: 3605 gives 36, then 5/10 = 0, so the
		// label reads "36.0℃". 3699 gives "36.9℃".
		tempText.setText(temp / 100 + "." + temp % 100 / 10 + "℃");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The mode can change while this screen is in the background, so the views are redrawn on
		// every resume. On first start this follows the call made in setupViews.
		refreshState();
	}

}
