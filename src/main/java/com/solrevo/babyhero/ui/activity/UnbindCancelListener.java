package com.solrevo.babyhero.ui.activity;

import android.content.DialogInterface;

/**
 * Closes the unbind dialog and keeps the binding.
 */
class UnbindCancelListener implements DialogInterface.OnClickListener {

	private final SettingActivity activity;

	UnbindCancelListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only closes the dialog. Preferences, records and the link are untouched.
		dialog.dismiss();
	}
}
