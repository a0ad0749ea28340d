// Host launcher: starts the app under Robolectric with the stand-ins; see the class comment below.
package com.solrevo.babyhero.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;

import com.solrevo.babyhero.R;
import com.solrevo.babyhero.ui.activity.LoginActivity;
import com.solrevo.babyhero.ui.activity.WelcomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host launcher, not a test (surefire runs it only when named): starts the app under Robolectric from
 * its launcher with the stand-ins it needs (CloudServer, the Wearable), follows the screens it opens
 * and saves a PNG of each under target/start-N-Screen.png.
 * <pre>
 *   mvn -B test -Dtest=StartApp              // first run: welcome -> login
 *   mvn -B test -Dtest=StartApp -Dname=Lily  // welcome -> login, Lily entered -> main; then a second start: welcome -> main
 * </pre>
 * -Dname= (empty) presses the button with no name: the message is printed and the login screen stays.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	private int shots;

	@Test
	public void start() throws Exception {
		File[] old = new File("target").listFiles((dir, name) -> name.startsWith("start-") && name.endsWith(".png"));
		for (File file : old == null ? new File[0] : old) {
			file.delete(); // screens of an earlier start
		}
		CloudServer server = new CloudServer().start();
		try {
			Wearable.phone();
			Wearable wearable = new Wearable("02:11:22:33:44:7D");
			Activity screen = follow(launch());
			String name = System.getProperty("name");
			if (name != null && screen instanceof LoginActivity) {
				((EditText) screen.findViewById(R.id.login_name)).setText(name);
				screen.findViewById(R.id.login_ok).performClick();
				if (ShadowToast.getTextOfLatestToast() != null) {
					System.out.println("StartApp: message \"" + ShadowToast.getTextOfLatestToast() + "\"");
				}
				screen = follow(screen);
			}
			// the main screen scans: the wearable shows itself, is bound and connects
			if (wearable.advertise()) {
				idle(2000);
				save(screen);
			}
			if (name != null && !name.isEmpty()) {
				follow(launch()); // a second start
			}
		} finally {
			server.stop();
		}
	}

	private Activity launch() throws Exception {
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		idle(1000);
		save(welcome);
		return welcome;
	}

	/** Waits up to 5 s (real time: the splash runs on a Timer) for the screen to open another, starts that one and saves it. */
	private Activity follow(Activity from) throws Exception {
		long deadline = System.nanoTime() + 5_000_000_000L;
		Intent next = null;
		while (next == null && System.nanoTime() < deadline) {
			Thread.sleep(50);
			idle(50);
			next = shadowOf(from).getNextStartedActivity();
		}
		if (next == null) return from;
		Activity screen = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		idle(2000);
		save(screen);
		return screen;
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private void save(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		// views draw their running animations at the window's drawing time, which only a real frame sets: set it to now
		ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target", "start-" + (++shots) + "-" + activity.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("StartApp: " + activity.getClass().getSimpleName() + " -> " + file);
	}
}
