/*
 * Answers no to the cancel prompt with a local broadcast carrying the DFU library's resume action,
 * so the paused update continues.
 */
package com.solrevo.babyhero.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * Cancel refused: the resume action restarts the paused update.
 */
class CancelNegativeClickListener implements DialogInterface.OnClickListener {

	private final UpGradeActivity activity;

	CancelNegativeClickListener(UpGradeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Action and extra names are the library's literal strings, so they must match what its
		// service listens for.
		Intent resumeAction = new Intent("no.nordicsemi.android.dfu.broadcast.BROADCAST_ACTION");
		resumeAction.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_ACTION", DfuBaseService.ACTION_RESUME);
		LocalBroadcastManager.getInstance(activity).sendBroadcast(resumeAction);
	}
}
