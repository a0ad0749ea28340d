/*
 * Reads SecurityDialog's player and vibrator. player may be null, but vibrator is used without a
 * check, so it must be set before any click.
 */
package com.solrevo.babyhero.ui.dialog;

import android.view.View;

/**
 * 防丢报警的"知道了": 停止铃声和振动, 关闭报警(播放器和定位在 SecurityDialog 的 onPause/onDestroy 中释放)
 */
class SecurityKnowClickListener implements View.OnClickListener {
	private final SecurityDialog dialog;

	SecurityKnowClickListener(SecurityDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if (dialog.player != null && dialog.player.isPlaying()) {
			dialog.player.stop();
		}
		dialog.vibrator.cancel();
		dialog.finish();
	}
}
