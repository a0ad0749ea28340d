/*
 * OK button of ShareActivity's scan-result dialog: it only dismisses the dialog and leaves the
 * activity as it is.
 */
package com.solrevo.babyhero.ui.activity;

import android.content.DialogInterface;

/**
 * 扫码结果提示框的确定键: 关闭提示框.
 */
class ScanDialogOkListener implements DialogInterface.OnClickListener {
	private final ShareActivity activity;

	ScanDialogOkListener(ShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
