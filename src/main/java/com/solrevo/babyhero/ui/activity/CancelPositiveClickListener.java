package com.solrevo.babyhero.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * Confirmed cancel: the abort action ends the paused update; DfuProgressReceiver2 closes the screen
 * when the service reports the abort.
 */
class CancelPositiveClickListener implements DialogInterface.OnClickListener {

	private final UpGradeActivity activity;

	CancelPositiveClickListener(UpGradeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent abortAction = new Intent("no.nordicsemi.android.dfu.broadcast.BROADCAST_ACTION");
		abortAction.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_ACTION", DfuBaseService.ACTION_ABORT);
		// Sent locally, inside the app process. The screen is not finished here, but when the
		// aborted progress comes back.
		LocalBroadcastManager.getInstance(activity).sendBroadcast(abortAction);
	}
}
