/*
 * Exercises MainActivity in Robolectric: the six circles, which animate and then open their
 * screens, the name and temperature shortcuts, the back-key sequence and the status texts of three
 * circles. Each test starts from the activity built in startMain, with the main looper advanced
 * 1.5 s and the queue of started activities emptied. resetStates afterwards sets the security,
 * quilt and posture states in BHApplication back to 200, 100 and 300 so they do not carry into the
 * next test. Animations run on the looper's clock, so idle advances that clock instead of waiting
 * in real time.
 */
package com.solrevo.babyhero.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.solrevo.babyhero.BHApplication;
import com.solrevo.babyhero.R;
import com.solrevo.babyhero.host.Wearable;
import com.solrevo.babyhero.ui.dialog.PendingDialog;

import java.security.Permission;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The main screen: circles, navigation, back/exit and the state texts. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void startMain() {
		Wearable.phone();
		// setup() takes the activity through create, start and resume; the controller is kept so a
		// test can pause and resume it.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		// Lets the start's posted work and animations run before any test acts.
		idle(1500);
		// getNextStartedActivity removes one intent per call, so this empty loop drains the queue.
		while (shadowOf(main).getNextStartedActivity() != null) {
			// drop what the start opened (e.g. the request to turn Bluetooth on)
		}
	}

	@After
	public void resetStates() {
		BHApplication.setSecurityStatus(200);
		BHApplication.setQuiltMode(100);
		BHApplication.setPostureStatus(300);
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private String nextScreen() {
		Intent next = shadowOf(main).getNextStartedActivity();
		// Null when no activity was started since the last call.
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void eachCircleOpensItsScreenAndComesBackWhenItCloses() {
		assertTrue(main.lineLayout.getBackground() instanceof BitmapDrawable);
		View[] circles = {main.sportCircle, main.quiltCircle, main.settingCircle, main.securityCircle,
				main.sleepCircle, main.postureCircle};
		Class<?>[] screens = {SportActivity.class, QuiltActivity.class, SettingActivity.class,
				SecurityActivity.class, SleepTimeActivity.class, PostureActivity.class};
		for (int i = 0; i < circles.length; i++) {
			// The next circle in the array, wrapping with the modulo: for i = 5 of 6 it is
			// circles[0].
			View other = circles[(i + 1) % circles.length];
			circles[i].performClick();
			// The centre view is hidden as soon as the tap happens, before the animation has run.
			assertEquals(View.GONE, main.sleepCircle.findViewById(R.id.main_circle).getVisibility());
			idle(1000);
			// After one second the tapped circle is scaled up and its neighbour has moved
			// sideways.
			assertTrue(circles[i].getScaleX() > 1);
			assertTrue(other.getTranslationX() != 0);
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());

			// leaving the screen posts its number, and the circle and the others come back
			Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup().get();
			screen.onBackPressed();
			idle(1500);
			// Every circle, not only the tapped one, must be back at scale 1 and zero offset.
			for (View circle : circles) {
				assertEquals(1f, circle.getScaleX(), 0.001f);
				assertEquals(0f, circle.getTranslationX(), 0.001f);
				assertEquals(0f, circle.getTranslationY(), 0.001f);
			}
			assertEquals(View.VISIBLE, main.sleepCircle.findViewById(R.id.main_circle).getVisibility());
		}
	}

	@Test
	public void aSecondTapDuringTheAnimationDoesNothing() {
		main.sportCircle.performClick();
		// Tapped while the sport circle's animation is still running.
		main.quiltCircle.performClick();
		idle(1000);
		assertEquals(SportActivity.class.getName(), nextScreen());
		// Only one screen opened, and the quilt circle was never scaled, so the second tap was
		// ignored.
		assertNull(nextScreen());
		assertEquals(1f, main.quiltCircle.getScaleX(), 0.001f);
	}

	@Test
	public void nameOpensBabyHealthAndTemperatureIconOpensTemperature() {
		main.findViewById(R.id.tv_name).performClick();
		assertEquals(BabyHealthActivity.class.getName(), nextScreen());
		main.findViewById(R.id.main_temperature).performClick();
		assertEquals(TemperatureActivity.class.getName(), nextScreen());
	}

	private void back() {
		// Calls onKeyDown directly with a back key-down event, which is the path that handles the
		// dialog, warning and exit.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** exitApp ends with System.exit(0): while this is installed, exiting throws instead. */
	private static class NoExit extends SecurityManager {
		/**
		 * Both permission checks allow everything, so that only exiting is refused while this
		 * manager is in place.
		 */
		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkPermission(Permission perm, Object context) {
		}

		@Override
		public void checkExit(int status) {
			// The status goes into the message so the test can check that exit was called with 0.
			throw new SecurityException("exit " + status);
		}
	}

	@Test
	public void backClosesThePendingDialogThenWarnsThenExitsWithinTwoSeconds() throws Exception {
		// Kept so the finally block can put back whatever manager was there before.
		SecurityManager previous = System.getSecurityManager();
		System.setSecurityManager(new NoExit());
		try {
			// A shown PendingDialog in the field makes the first back close it and clear the
			// field, without a toast.
			main.pendingDialog = new PendingDialog(main);
			main.pendingDialog.show();
			back();
			assertNull(main.pendingDialog);
			assertEquals(0, ShadowToast.shownToastCount());

			back();
			assertEquals(main.getString(R.string.exit_warning), ShadowToast.getTextOfLatestToast());
			Thread.sleep(2100); // the screen times the presses with System.currentTimeMillis
			// More than two seconds after the warning, this press counts as a new first press: it
			// warns again (two toasts) and does not exit.
			back();
			assertEquals(2, ShadowToast.shownToastCount());
			assertFalse(main.isFinishing());
			try {
				// Within two seconds of the previous press, this one exits; NoExit turns the exit
				// into a SecurityException.
				back();
				fail("a second back within 2 s did not exit");
			} catch (SecurityException e) {
				assertEquals("exit 0", e.getMessage());
			}
			// The activity has already been marked finishing by the time exit is reached.
			assertTrue(main.isFinishing());
		} finally {
			System.setSecurityManager(previous);
		}
	}

	private String switchText(View circle) {
		return ((TextView) circle.findViewById(R.id.main_circle_switch)).getText().toString();
	}

	@Test
	public void statusCirclesFollowTheStatesOnResume() {
		// Each row gives the security, quilt and posture states, and the matching row of texts
		// gives the expected text on the same three circles, in that order.
		int[][] states = {{200, 100, 300}, {201, 101, 301}, {202, 102, 301}};
		int[][] texts = {{R.string.open_not, R.string.open_not, R.string.open_not},
				{R.string.open, R.string.open, R.string.open},
				{R.string.protect_danger, R.string.quilt, R.string.open}};
		for (int i = 0; i < states.length; i++) {
			BHApplication.setSecurityStatus(states[i][0]);
			BHApplication.setQuiltMode(states[i][1]);
			BHApplication.setPostureStatus(states[i][2]);
			// Pausing and resuming runs onResume again, which reads the states just set.
			controller.pause().resume();
			assertEquals(main.getString(texts[i][0]), switchText(main.securityCircle));
			assertEquals(main.getString(texts[i][1]), switchText(main.quiltCircle));
			assertEquals(main.getString(texts[i][2]), switchText(main.postureCircle));
		}
	}
}
