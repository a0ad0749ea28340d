package com.solrevo.babyhero.ui.activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.solrevo.babyhero.BHApplication;
import com.solrevo.babyhero.R;
import com.solrevo.babyhero.device.DeviceStore;

/**
 * Binds the device the app knows: its MAC becomes the only entry of the "bind_device" preferences.
 */
class BindOkListener implements DialogInterface.OnClickListener {

	private final SettingActivity activity;

	BindOkListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		SharedPreferences.Editor edit = activity.prefs.edit();
		// clear() drops every other key, so "mac" becomes the only entry.
		edit.clear();
		edit.putString("mac", DeviceStore.encode(BHApplication.getMacAddress()));
		// commit() writes synchronously, before the label claims the device is bound.
		edit.commit();
		activity.unbindText.setText(R.string.setting_unbind);
	}
}
