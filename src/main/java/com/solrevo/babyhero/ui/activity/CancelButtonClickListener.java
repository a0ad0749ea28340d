package com.solrevo.babyhero.ui.activity;

import android.view.View;

/**
 * The cancel button pauses the update and asks whether to stop it.
 */
class CancelButtonClickListener implements View.OnClickListener {

	private final UpGradeActivity activity;

	CancelButtonClickListener(UpGradeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Pausing the update and showing the confirm dialog are both left to showCancelConfirm.
		activity.showCancelConfirm();
	}
}
