package com.solrevo.babyhero.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Cancel refused: action 1 resumes the paused update.
 */
class CancelNegativeClickListener implements DialogInterface.OnClickListener {

	private final UpGradeActivity activity;

	CancelNegativeClickListener(UpGradeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent resumeAction = new Intent("no.nordicsemi.android.dfu.broadcast.BROADCAST_ACTION");
		resumeAction.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_ACTION", 1);
		LocalBroadcastManager.getInstance(activity).sendBroadcast(resumeAction);
	}
}
