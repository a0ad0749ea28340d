package com.solrevo.babyhero.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.solrevo.babyhero.BHApplication;
import com.solrevo.babyhero.R;
import com.solrevo.babyhero.bean.SleepDataBean;
import com.solrevo.babyhero.bean.SportDataBean;
import com.solrevo.babyhero.db.DatabaseHelper;
import com.solrevo.babyhero.device.DeviceStore;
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
		// Any exception skips every later step in this block, but the two lines after the catch
		// still run.
		try {
			// The records go before the preferences are cleared, which removes the MAC they are
			// looked up by.
			String mac = new DeviceStore(activity).getBoundMac();
			DatabaseHelper helper = DatabaseHelper.getHelper(activity);
			DeleteBuilder<SportDataBean, String> sport = helper.getSportDao().deleteBuilder();
			// SelectArg binds the MAC as a query argument.
			sport.where().eq("mac", new SelectArg(mac));
			sport.delete();
			DeleteBuilder<SleepDataBean, String> sleep = helper.getSleepDao().deleteBuilder();
			sleep.where().eq("mac", new SelectArg(mac));
			sleep.delete();
			SharedPreferences.Editor edit = activity.prefs.edit();
			// clear() removes every key in activity.prefs, not only the binding.
			edit.clear();
			edit.commit();
			// The 200ms sleeps space out the writes, as the device takes one at a time.
			BHApplication.getBluetoothService().sendData(BleCommands.buildQuiltCommand((byte) 0), false);
			// The sleeps run on the thread that delivered the click, about 400 ms in all.
			Thread.sleep(200);
			BHApplication.getBluetoothService().sendData(BleCommands.postureOffCommand(), false);
			Thread.sleep(200);
			// The link is disconnected before the service is closed.
			BHApplication.getBluetoothService().disconnect();
			BHApplication.getBluetoothService().close();
			// The extra lets the receiver tell an unbind from an ordinary disconnect.
			activity.sendBroadcast(new Intent("com.solrevo.bluetooth.le.ACTION_GATT_DISCONNECTED").putExtra("unbind", true));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even after a failure, so the screen shows the device as unbound.
		BHApplication.setMacAddress("");
		activity.unbindText.setText(R.string.not_bind);
	}
}
