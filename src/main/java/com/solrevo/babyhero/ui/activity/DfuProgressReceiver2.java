/*
 * Receives DFU broadcasts for the update screen. The action decides whether the int extra is a
 * progress value or an error code, and the extra reads as 0 when absent.
 */
package com.solrevo.babyhero.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.solrevo.babyhero.R;

import no.nordicsemi.android.dfu.DfuBaseService;
import no.nordicsemi.android.error.GattError;

/**
 * Follows the firmware update of UpGradeActivity: percentages and errors are shown in its progress
 * text; completion and abort close the screen with a toast.
 */
class DfuProgressReceiver2 extends BroadcastReceiver {

	private final UpGradeActivity activity;

	DfuProgressReceiver2(UpGradeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int data = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_DATA", 0);
		if ("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS".equals(intent.getAction())) {
			// Both end states show their toast through the activity context and then close the
			// screen. Other negative values are skipped and leave the last percentage shown.
			if (data == DfuBaseService.PROGRESS_COMPLETED || data == DfuBaseService.PROGRESS_ABORTED) {
				Toast.makeText(activity, data == DfuBaseService.PROGRESS_COMPLETED ? R.string.upgrade_completed : R.string.upgrade_cancel,
						Toast.LENGTH_SHORT).show();
				activity.finish();
			} else if (data >= 0) {
				activity.progressView.setText(data + "%");
			}
		} else if ("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR".equals(intent.getAction())) {
			// The text joins GattError's parse of the full code with the code minus its 0x3000
			// bits; for example, 0x1005 prints as 5.
			activity.progressView.setText("Upload failed: " + GattError.parse(data) + " ("
					+ (data & ~0x3000) + ")");
		}
	}
}
