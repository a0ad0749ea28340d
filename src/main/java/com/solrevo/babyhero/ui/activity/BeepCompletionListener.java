/*
 * When the beep finishes, the player is rewound to position zero so the same MediaPlayer can play
 * it from the start again.
 */
package com.solrevo.babyhero.ui.activity;

import android.media.MediaPlayer;

/**
 * 提示音放完后倒回开头, 下次扫码再放.
 */
class BeepCompletionListener implements MediaPlayer.OnCompletionListener {
	private final MipcaActivityCapture activity;

	BeepCompletionListener(MipcaActivityCapture activity) {
		this.activity = activity;
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		mediaPlayer.seekTo(0);
	}
}
