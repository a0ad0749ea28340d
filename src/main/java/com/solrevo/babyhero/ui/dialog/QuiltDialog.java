package com.solrevo.babyhero.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;

import com.solrevo.babyhero.BHApplication;
import com.solrevo.babyhero.R;

import java.io.IOException;

@SuppressLint("NewApi")
public class QuiltDialog extends Activity {
	
	Vibrator vibrator;
	MediaPlayer player;
	private static QuiltDialog instance = new QuiltDialog();
	
	
    private void startRingtone() {		
		// MediaPlayer.create already prepares the player and returns null on failure, so prepare()
		// throws IllegalStateException, which is caught; start() then runs on the player that
		// create prepared. Without a default alarm sound, or with one that can't be played, the
		// alarm only vibrates.
		Uri alarm = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM);
		player = alarm == null ? null : MediaPlayer.create(this, alarm);
		if (player == null) {
			return;
		}
		try {
            player.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		player.start();
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quilt_dialog);
        
        com.avos.avoscloud.AVAnalytics.onEvent(this, "QuiltKick");
		
		startRingtone();
		
		// Eight 500 ms steps make four buzzes in about four seconds; -1 plays the pattern once
		// without repeating.
		long[] pattern = {500, 500, 500, 500, 500, 500, 500, 500};
		vibrator = (Vibrator)getSystemService(Service.VIBRATOR_SERVICE);
		vibrator.vibrate(pattern, -1);
		
		findViewById(R.id.btn_quilt_know).setOnClickListener(new QuiltKnowClickListener(this));
		setFinishOnTouchOutside(false);
		
		BHApplication.getInstance().addActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (player != null) {
			if (player.isPlaying()) {
				player.stop();
			}
			player.release();
			player = null;
		}
		// vibrator is set in onCreate, so it is not null here.
		vibrator.cancel();
	}

}
