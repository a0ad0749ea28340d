/*
 * Reads QuiltDialog's player and vibrator. player may be null, but vibrator is used without a
 * check, so it must be set before any click.
 */
package com.solrevo.babyhero.ui.dialog;

import android.view.View;

/**
 * 踢被报警的"知道了": 停止铃声和振动, 关闭报警(播放器在 QuiltDialog.onDestroy 中释放)
 */
class QuiltKnowClickListener implements View.OnClickListener {
	private final QuiltDialog dialog;

	QuiltKnowClickListener(QuiltDialog dialog) {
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
