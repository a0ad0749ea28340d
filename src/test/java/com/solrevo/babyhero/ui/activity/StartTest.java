/*
 * Follows how the app starts. WelcomeActivity opens login or main after a timer, depending on
 * "isLogin" in the "loginSp" preferences. LoginActivity refuses an empty name, and otherwise
 * stores the baby's details and opens main. awaitNext connects the welcome screen's real-time
 * Timer with Robolectric's main looper by alternately idling and sleeping until a started activity
 * appears.
 */
package com.solrevo.babyhero.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.solrevo.babyhero.R;
import com.solrevo.babyhero.host.Wearable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The start: welcome screen -> login on a first run, login -> main, logged-in start -> main. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** The welcome screen's Timer runs on real time: poll the main looper until it starts the next screen. */
	static Intent awaitNext(Activity activity) throws InterruptedException {
		// The 5 s deadline with 50 ms sleeps gives about 100 polls; a timeout returns null, and
		// callers dereference the result, so the test then fails with an exception.
		long deadline = System.nanoTime() + 5_000_000_000L;
		while (System.nanoTime() < deadline) {
			// Idling before each check runs anything the timer has posted to the main looper.
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) return next;
			Thread.sleep(50);
		}
		return null;
	}

	private SharedPreferences loginSp(Activity activity) {
		return activity.getSharedPreferences("loginSp", Context.MODE_PRIVATE);
	}

	@Test
	public void firstRunGoesToLoginAfterTheSplash() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Intent next = awaitNext(welcome);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// The welcome screen must finish itself once it has started login.
		assertTrue(welcome.isFinishing());
	}

	/** Leaving during the splash (back or home) opens nothing; coming back starts the splash again. */
	@Test
	public void leavingDuringTheSplashOpensNothingUntilTheUserComesBack() throws Exception {
		ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
		// Pausing and stopping during the splash, then sleeping and idling, gives the timer real
		// time to fire; no activity may start.
		controller.pause().stop();
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
		// Restarting and resuming must run the splash again and reach login.
		controller.restart().resume();
		assertEquals(LoginActivity.class.getName(), awaitNext(controller.get()).getComponent().getClassName());
	}

	@Test
	public void loggedInStartGoesStraightToMain() throws Exception {
		// This instance is built without setup(), only to get a context whose preferences are
		// written before the real welcome screen starts.
		WelcomeActivity first = Robolectric.buildActivity(WelcomeActivity.class).get();
		loginSp(first).edit().putBoolean("isLogin", true).commit();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), awaitNext(welcome).getComponent().getClassName());
	}

	@Test
	public void loginStoresTheBabyAndOpensMain() {
		Wearable.phone();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_name)).setText("Lily");
		login.findViewById(R.id.login_girl).performClick();
		((DatePicker) login.findViewById(R.id.login_birthday)).updateDate(2015, 2, 8);
		login.findViewById(R.id.login_ok).performClick();

		SharedPreferences sp = loginSp(login);
		assertTrue(sp.getBoolean("isLogin", false));
		assertEquals("Lily", sp.getString("babyName", null));
		// Picking the girl option stores "F" under the key "M", and the birthday goes under the
		// key "2014-5-20".
		assertEquals("F", sp.getString("M", null));
		assertEquals("2015-3-8", sp.getString("2014-5-20", null));
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());
		// Main is built from the intent login started, and it must show the stored name.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertEquals("Lily", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
	}

	@Test
	public void emptyNameIsRefusedWithAMessage() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_ok).performClick();

		assertEquals(login.getString(R.string.login_name_empty), ShadowToast.getTextOfLatestToast());
		// A refused login writes nothing to the preferences and leaves the login screen open.
		assertTrue(loginSp(login).getAll().isEmpty());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}
}
