/*
 * Checks the QuiltDialog and SecurityDialog alarm screens. Each one plays the default alarm
 * ringtone and vibrates when it opens, and its button stops the player, cancels the vibration and
 * finishes the screen. The @Before method points ALARM_ALERT at a content URI and registers media
 * info for it so ShadowMediaPlayer can play it. A create listener collects each player's shadow,
 * so the shared check inspects the first one created.
 */
package com.solrevo.babyhero.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;
import android.widget.TextView;

import com.solrevo.babyhero.R;
import com.solrevo.babyhero.util.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** The kick-quilt and anti-lost alarms ring the phone's alarm ringtone, vibrate, and stop and close on their button. */
@RunWith(RobolectricTestRunner.class)
public class AlarmDialogTest {
	/**
	 * Shadows are added in creation order, so index 0 is the first player made since the listener
	 * was set.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();

	/** A phone has a default alarm ringtone (a setting, and a sound its player can play). */
	@Before
	public void giveThePhoneAnAlarmRingtone() {
		Application app = RuntimeEnvironment.getApplication();
		Uri alarm = Uri.parse("content://media/internal/audio/media/7");
		Settings.System.putString(app.getContentResolver(), Settings.System.ALARM_ALERT, alarm.toString());
		// The media info gives the ringtone a 30000 ms duration and a preparation delay of 0.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, alarm), new ShadowMediaPlayer.MediaInfo(30000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	private void ringsVibratesAndClosesOnItsButton(Activity alarm, int button) {
		ShadowVibrator vibrator = shadowOf((Vibrator) alarm.getSystemService(Context.VIBRATOR_SERVICE));
		// This assumes the alarm created a player on opening; otherwise get(0) throws.
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		assertTrue(vibrator.isVibrating());

		alarm.findViewById(button).performClick();
		assertEquals(ShadowMediaPlayer.State.STOPPED, players.get(0).getState());
		assertTrue(vibrator.isCancelled());
		assertTrue(alarm.isFinishing());
	}

	@Test
	public void quiltAlarm() {
		ringsVibratesAndClosesOnItsButton(Robolectric.setupActivity(QuiltDialog.class), R.id.btn_quilt_know);
	}

	/** With no default alarm ringtone, or one that its player can't play, both alarms still open and vibrate. */
	@Test
	public void withoutAPlayableAlarmRingtoneTheAlarmsOnlyVibrate() {
		Application app = RuntimeEnvironment.getApplication();
		// Null removes the setting, and the second URI has no media info registered, so neither
		// ringtone can be played; only vibration is checked.
		for (String ringtone : new String[]{null, "content://media/internal/audio/media/8"}) {
			Settings.System.putString(app.getContentResolver(), Settings.System.ALARM_ALERT, ringtone);
			for (Activity alarm : new Activity[]{Robolectric.setupActivity(QuiltDialog.class), Robolectric.setupActivity(SecurityDialog.class)}) {
				assertTrue(shadowOf((Vibrator) alarm.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
			}
		}
	}

	@Test
	public void securityAlarmAlsoSaysWhenTheBabyLeft() {
		// The time is read before opening, and the text may show either that time or the time read
		// afterwards, so a minute turning during setup does not fail the test.
		String before = DateUtils.getCurrentTime(); // the dialog may open as the minute turns
		SecurityDialog alarm = Robolectric.setupActivity(SecurityDialog.class);
		String shown = ((TextView) alarm.findViewById(R.id.tv_security_toast)).getText().toString();
		assertTrue(shown, shown.equals(alarm.getString(R.string.protect_toast_alarm, before))
				|| shown.equals(alarm.getString(R.string.protect_toast_alarm, DateUtils.getCurrentTime())));
		ringsVibratesAndClosesOnItsButton(alarm, R.id.btn_security_know);
	}
}
