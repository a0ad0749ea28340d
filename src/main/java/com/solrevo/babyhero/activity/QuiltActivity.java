/*
 * Screen for the quilt alarm: it draws one of three states (100 off, 101 armed, 102 alarming) and
 * lets a switch arm or disarm the alarm on the device over Bluetooth LE. The starting state comes
 * from the quilt_type intent extra. After that, changeState runs on every QuiltEvent from the
 * default EventBus, including the ones this screen posts itself when the switch flips. Leaving by
 * the back key or by the header's back view posts the Integer 1 before finishing.
 */
package com.solrevo.babyhero.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrevo.babyhero.BabyHeroApplication;
import com.solrevo.babyhero.R;
import com.solrevo.babyhero.bean.QuiltEvent;
import com.solrevo.babyhero.ble.BabyHeroProtocol;

import de.greenrobot.event.EventBus;

public class QuiltActivity extends BaseActivity implements View.OnClickListener {
	private ImageView ivHeadBg, ivIcon;
	private TextView tvData, tvTitle, tvToast;
	private CheckBox chxSwitch;
	private Dialog mQuiltDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quilt);
		initWindow();
		findView();
		initView();
		EventBus.getDefault().register(this);
	}

	private void findView() {
		tvData = (TextView) findViewById(R.id.head_data);
		ivHeadBg = (ImageView) findViewById(R.id.head_bg);
		tvTitle = (TextView) findViewById(R.id.head_title);
		tvToast = (TextView) findViewById(R.id.content_toast);
		ivIcon = (ImageView) findViewById(R.id.content_bigicon);
		chxSwitch = (CheckBox) findViewById(R.id.content_switch);
	}

	private void initView() {

		bgCenter(ivHeadBg);
		// A missing extra falls back to 100, the off state.
		int quiltType = getIntent().getIntExtra("quilt_type", 100);
		changeState(quiltType);
		// The switch starts checked when the quilt alarm is armed or ringing, so a tap turns it off.
		chxSwitch.setChecked(quiltType != 100);
		findViewById(R.id.head_back).setOnClickListener(this);
		// Attached after setChecked above, so the initial check does not send a command to the
		// device.
		chxSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Stays 0 when arming fails for lack of a connection; 0 matches no case in
				// changeState, so the screen keeps its current look.
				int type = 0;
				if (isChecked) {
					// connect state 2: connected
					if (BabyHeroApplication.getBluetoothLeService() != null && BabyHeroApplication.getBluetoothLeService().getConnectState() == 2) {
						BabyHeroApplication.getBluetoothLeService().readOrWriteCharacteristic(BabyHeroProtocol.openOrCloseKickQuilt((byte) 1), false);
						type = 101;
					} else {
						Toast.makeText(QuiltActivity.this, "蓝牙未连接", Toast.LENGTH_SHORT).show();
					}
				} else {
					// Turning off needs only the service to exist, not a connection; the screen
					// moves to 100 either way.
					if (BabyHeroApplication.getBluetoothLeService() != null) {
						BabyHeroApplication.getBluetoothLeService().readOrWriteCharacteristic(BabyHeroProtocol.openOrCloseKickQuilt((byte) 0), false);
					}
					type = 100;
				}
				// Also delivered to this activity's own onEvent, which is what redraws the screen.
				EventBus.getDefault().post(new QuiltEvent(type));
			}
		});
	}

	public void onEvent(QuiltEvent event) {
		changeState(event.getQuiltType());
	}

	private void alarmDialog() {
		if (mQuiltDialog == null) {
			View view = LayoutInflater.from(this).inflate(R.layout.quilt_dialog, null);
			mQuiltDialog = new Dialog(this, R.style.NoBackGroundDialog);
			mQuiltDialog.setContentView(view);
			view.findViewById(R.id.btn_security_know).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mQuiltDialog != null) {
						mQuiltDialog.dismiss();
					}
				}
			});
		}
		mQuiltDialog.show();
	}

	private void changeState(int quiltType) {
		// Values other than 100, 101 and 102 leave every view unchanged.
		switch (quiltType) {
		case 100:
			tvData.setText(R.string.open_not);
			chxSwitch.setText(R.string.quilt_alarm_open);
			ivIcon.setImageResource(R.mipmap.none_quilt);
			tvToast.setText(R.string.quilt_toast_not_open);
			// Only the off state uses btn_ok; the armed and alarming states both use btn_alarm_ok
			// and the close label.
			chxSwitch.setBackgroundResource(R.mipmap.btn_ok);
			ivHeadBg.setImageResource(R.drawable.circle_gray_bg);
			break;
		case 101:
			tvData.setText(R.string.quilt_not);
			ivIcon.setImageResource(R.mipmap.on_quilt);
			chxSwitch.setText(R.string.quilt_alarm_close);
			tvToast.setText(R.string.quilt_toast_not_alarm);
			ivHeadBg.setImageResource(R.drawable.circle_quilt_bg);
			chxSwitch.setBackgroundResource(R.mipmap.btn_alarm_ok);
			break;
		case 102:
			tvData.setText(R.string.quilt);
			tvToast.setText(R.string.quilt_toast_alarm);
			chxSwitch.setText(R.string.quilt_alarm_close);
			ivIcon.setImageResource(R.mipmap.alarm_quilt);
			ivHeadBg.setImageResource(R.drawable.circle_alarm_bg);
			chxSwitch.setBackgroundResource(R.mipmap.btn_alarm_ok);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			resultFinish();
			break;
		}
	}

	private void resultFinish() {
		// SecurityActivity posts 3 the same way, so the number tells which screen was left.
		EventBus.getDefault().post(1);
		finish();
	}

	public void onBackPressed() {
		super.onBackPressed();
		// The back key also goes through resultFinish, so the 1 is posted on either way out.
		resultFinish();
	}

	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

}
