/*
 * Click handler that ends the scan screen activity it was given, whichever view was clicked.
 */
package com.solrevo.babyhero.ui.activity;

import android.view.View;

/**
 * 扫码界面的返回键: 关闭界面.
 */
class BackClickListener implements View.OnClickListener {
	private final MipcaActivityCapture activity;

	BackClickListener(MipcaActivityCapture activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
