/*
 * Shows whether posture monitoring is on, based on the status code held in BHApplication, and lets
 * the user toggle it. A tap on the posture image sends the on or off command over Bluetooth,
 * updates the stored status and redraws through updateState. Switching on also starts
 * PostureRefreshTask on a new thread. Leaving through the back key or the header button posts 5 on
 * the default EventBus before the activity finishes.
 */
package com.solrevo.babyhero.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrevo.babyhero.BHApplication;
import com.solrevo.babyhero.R;
import com.solrevo.babyhero.service.ble.BleCommands;
import com.solrevo.babyhero.ui.weight.ProgressWheel;

import de.greenrobot.event.EventBus;

public class PostureActivity extends BaseActivity implements View.OnClickListener {

	private TextView statusText;
	private RelativeLayout headLayout;
	private TextView toastText;
	private ImageView postureImage;
	private Runnable refreshRunnable;
	boolean threadStarted;
	ProgressWheel spinner;

	int progress = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_posture);
		setupStatusBar();
		findViews();
		initListeners();
		updateState();
		BHApplication.getInstance().addActivity(this);
	}

	private void initListeners() {
		postureImage.setOnClickListener(this);
		findViewById(R.id.head_back).setOnClickListener(this);
		// The runnable is created once and reused, so every thread that updateState starts runs
		// the same PostureRefreshTask instance bound to this activity.
		refreshRunnable = new PostureRefreshTask(this);
		updateState();
	}

	// 300: posture monitoring off, 301: on
	private void updateState() {
		switch (BHApplication.getPostureStatus()) {
			case 301:
				statusText.setText(R.string.open);
				postureImage.clearAnimation();
				postureImage.setImageResource(R.mipmap.on_posture);
				headLayout.setBackgroundResource(R.mipmap.bg_posture);
				// Both states show the spinner and restart its count, together with progress, so a
				// toggle always begins from zero.
				spinner.setVisibility(View.VISIBLE);
				progress = 0;
				spinner.resetCount();
				// PostureRefreshTask sets threadStarted while it runs, so a switch to on while it
				// runs starts no second thread.
				if (!threadStarted) {
					new Thread(refreshRunnable).start();
				}
				break;
			case 300:
				statusText.setText(R.string.open_not);
				postureImage.clearAnimation();
				postureImage.setImageResource(R.mipmap.none_posture);
				headLayout.setBackgroundResource(R.mipmap.bg_off);
				spinner.setVisibility(View.VISIBLE);
				progress = 0;
				spinner.resetCount();
				break;
		}
	}

	private void findViews() {
		statusText = (TextView) findViewById(R.id.posture_head_status);
		headLayout = (RelativeLayout) findViewById(R.id.posture_head);
		toastText = (TextView) findViewById(R.id.posture_toast);
		postureImage = (ImageView) findViewById(R.id.posture_image);
		spinner = (ProgressWheel)findViewById(R.id.posture_spinner);
	}

	private void closePosture() {
		// The Integer 5 goes to every subscriber of the default EventBus that accepts Integer
		// events, before the activity finishes.
		EventBus.getDefault().post(5);
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		closePosture();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.head_back:
				closePosture();
				break;
			case R.id.posture_image:
				// Only toggles with the newer firmware (BHApplication.isNewFirmware()); otherwise a toast
				// is shown and the state is only refreshed.
				if (BHApplication.isNewFirmware()) {
					// Any status other than 300 counts as on here, so a tap in that state sends
					// the off command.
					if (BHApplication.getPostureStatus() == 300) {
						BHApplication.setPostureStatus(301);
						BHApplication.getBluetoothService().sendData(BleCommands.postureOnCommand(), false);
					} else {
						BHApplication.getBluetoothService().sendData(BleCommands.postureOffCommand(), false);
						BHApplication.setPostureStatus(300);
					}
				} else {
					Toast.makeText(this, R.string.no_posture, Toast.LENGTH_SHORT).show();
				}
				// Runs after either branch, so the image, background and spinner always match the
				// stored status.
				updateState();
				break;
		}
	}
}
