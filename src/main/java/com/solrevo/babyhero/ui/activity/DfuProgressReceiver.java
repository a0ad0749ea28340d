package com.solrevo.babyhero.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.solrevo.babyhero.R;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * Follows the firmware update started from the settings: percentages move the progress bar,
 * completion and abort hide it with a toast 200ms later, errors go to showUploadError.
 */
class DfuProgressReceiver extends BroadcastReceiver {

	private final SettingActivity activity;

	DfuProgressReceiver(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// 0 when the extra is missing.
		final int data = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_DATA", 0);
		if ("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS".equals(intent.getAction())) {
			switch (data) {
			case DfuBaseService.PROGRESS_ABORTED:
				endUpload(R.string.upgrade_cancel);
				break;
			case DfuBaseService.PROGRESS_COMPLETED:
				endUpload(R.string.upgrade_completed);
				break;
			default: // other negative values are connection steps
				// Negative values other than completed and aborted are ignored, so the bar only
				// moves on percentages 0 and up.
				if (data >= 0) {
					activity.progressBar.setProgress(data);
				}
				break;
			}
		} else if ("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR".equals(intent.getAction())) {
			activity.showUploadError(data);
		}
	}

	private void endUpload(final int messageResId) {
		// The Handler belongs to the thread calling onReceive. After 200 ms it hides the bar and
		// shows the toast.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				activity.progressBar.setVisibility(View.GONE);
				Toast.makeText(activity, messageResId, Toast.LENGTH_SHORT).show();
			}
		}, 200);
	}
}
