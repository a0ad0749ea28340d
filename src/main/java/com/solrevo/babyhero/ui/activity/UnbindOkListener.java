package com.solrevo.babyhero.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.solrevo.babyhero.BHApplication;
import com.solrevo.babyhero.R;
import com.solrevo.babyhero.db.DatabaseHelper;
import com.solrevo.babyhero.service.ble.BleCommands;

/**
 * Unbinds the device: its records and the binding are removed, its kick-quilt and posture modes are
 * switched off, the link is dropped and MainActivity hears of it by a disconnect broadcast with
 * "unbind"=true.
 */
class UnbindOkListener implements DialogInterface.OnClickListener {

	private final SettingActivity activity;

	UnbindOkListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			// Every row belongs to the one bound device.
			DatabaseHelper helper = DatabaseHelper.getHelper(activity);
			helper.getSportDao().deleteBuilder().delete();
			helper.getSleepDao().deleteBuilder().delete();
			SharedPreferences.Editor edit = activity.prefs.edit();
			edit.clear();
			edit.commit();
			// The 200ms sleeps space out the writes, as the device takes one at a time.
			BHApplication.getBluetoothService().sendData(BleCommands.buildQuiltCommand((byte) 0), false);
			Thread.sleep(200);
			BHApplication.getBluetoothService().sendData(BleCommands.postureOffCommand(), false);
			Thread.sleep(200);
			BHApplication.getBluetoothService().disconnect();
			BHApplication.getBluetoothService().close();
			activity.sendBroadcast(new Intent("com.solrevo.bluetooth.le.ACTION_GATT_DISCONNECTED").putExtra("unbind", true));
		} catch (Exception e) {
			e.printStackTrace();
		}
		BHApplication.setMacAddress("");
		activity.unbindText.setText(R.string.not_bind);
	}
}
