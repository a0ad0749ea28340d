/*
 * Anti-loss toggle handler. Status becomes 201 only when the switch is turned on while the
 * Bluetooth service exists and is connected; in every other case it becomes 200. The scan
 * animation follows that status, and a SecurityStateEvent is posted after every change, on or off.
 */
package com.solrevo.babyhero.ui.activity;

import android.bluetooth.BluetoothProfile;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.solrevo.babyhero.BHApplication;
import com.solrevo.babyhero.event.SecurityStateEvent;

import de.greenrobot.event.EventBus;

/**
 * 防丢开关: 只有蓝牙已连接(状态 2)时才能打开(201), 否则为关闭(200); 扫描线随之开始或停止,
 * SecurityStateEvent 让订阅者(包括本界面)重画
 */
class SecurityCheckListener implements CompoundButton.OnCheckedChangeListener {
	private final SecurityActivity activity;

	SecurityCheckListener(SecurityActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// A null service, meaning not yet bound or already disconnected, counts as not connected.
		if (isChecked && BHApplication.getBluetoothService() != null
				&& BHApplication.getBluetoothService().getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
			BHApplication.setSecurityStatus(201);
			activity.startScanAnimation();
		} else {
			// Switching on while disconnected shows a toast and drops to 200. Switching off is
			// silent.
			if (isChecked) {
				Toast.makeText(activity, "蓝牙未连接", Toast.LENGTH_SHORT).show();
			}
			BHApplication.setSecurityStatus(200);
			activity.scanImage.clearAnimation();
		}
		EventBus.getDefault().post(new SecurityStateEvent());
	}
}
