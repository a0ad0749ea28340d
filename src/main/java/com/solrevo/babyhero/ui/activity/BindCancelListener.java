/*
 * Dialog button handler whose only action is dismissing the dialog; no preference or connection
 * state is touched.
 */
package com.solrevo.babyhero.ui.activity;

import android.content.DialogInterface;

/**
 * Closes the bind dialog without binding.
 */
class BindCancelListener implements DialogInterface.OnClickListener {

	private final SettingActivity activity;

	BindCancelListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
