/*
 * Runs the firmware update through SettingActivity and UpGradeActivity with a real DfuService in
 * Robolectric. A test writes the HEX text to dy_ther2.hex in the app's files directory and lets a
 * screen ask for DfuService. dfu then creates the service from the captured intent, and the test
 * sends the start command itself, so it can act on the screen first. The transfer runs on the
 * service's own thread, so waitFor sleeps and advances the main looper until the screen shows the
 * outcome as a progress bar, a toast or progress text. Before each test a BluetoothLeService and a
 * device MAC are set in BHApplication.
 */
package com.solrevo.babyhero.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.solrevo.babyhero.BHApplication;
import com.solrevo.babyhero.R;
import com.solrevo.babyhero.service.DfuService;
import com.solrevo.babyhero.service.ble.BluetoothLeService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
	/** Three 16-byte data records and the end record of an Intel HEX file. */
	private static final String HEX = ":10000000000102030405060708090A0B0C0D0E0F78\n"
			+ ":10001000101112131415161718191A1B1C1D1E1F68\n"
			+ ":10002000202122232425262728292A2B2C2D2E2F58\n"
			+ ":00000001FF\n";

	@Before
	public void service() {
		// setupService creates the service; BHApplication keeps it through a static setter, so the
		// screens built later reach the same instance.
		BHApplication.setBluetoothService(Robolectric.setupService(BluetoothLeService.class));
		BHApplication.setMacAddress("02:11:22:33:44:7D");
	}

	private static void firmware(String content) throws IOException {
		Context context = RuntimeEnvironment.getApplication();
		// The update screens start DfuService for this file; the missing-file test writes nothing
		// here.
		FileWriter out = new FileWriter(new File(context.getFilesDir(), "dy_ther2.hex"));
		out.write(content);
		// Closing flushes the writer; without it the content might not be on disk when the service
		// reads the file.
		out.close();
	}

	/** The DfuService the screen asked for, created; its transfer runs once the command comes. */
	private static ServiceController<DfuService> dfu(Activity activity) {
		// getNextStartedService takes the intent off the queue, so each call sees the next request
		// the screen made.
		Intent intent = shadowOf(activity).getNextStartedService();
		assertEquals(DfuService.class.getName(), intent.getComponent().getClassName());
		// Only created: the transfer does not begin until the caller sends startCommand.
		return Robolectric.buildService(DfuService.class, intent).create();
	}

	/** The transfer runs on the service's own thread: wait for its broadcasts on the main looper. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		// Stops on success or at the ten-second limit; the assertion after the loop turns a
		// timeout into a plain failure.
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			// Each pass also moves the looper clock on by 250 ms, so delayed posts from the screen
			// run too.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void updateFromSettingsShowsProgressAndCompletes() throws Exception {
		firmware(HEX);
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		NumberProgressBar bar = (NumberProgressBar) activity.findViewById(R.id.number_progress_bar);
		activity.findViewById(R.id.setting_hardware_update).performClick();
		// The bar is shown by the tap itself, before the service has started.
		assertEquals(View.VISIBLE, bar.getVisibility());
		dfu(activity).startCommand(0, 1);
		waitFor(() -> bar.getVisibility() == View.GONE);
		// The bar reads 100 even after it has been hidden at the end.
		assertEquals(100, bar.getProgress());
		assertEquals(activity.getString(R.string.upgrade_completed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void missingFileFromSettingsEndsInAnErrorMessage() throws Exception {
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		activity.findViewById(R.id.setting_hardware_update).performClick();
		dfu(activity).startCommand(0, 1);
		// String.valueOf turns a missing toast into "null", so polling before any toast does not
		// throw.
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Upload failed"));
		assertEquals(View.GONE, activity.findViewById(R.id.number_progress_bar).getVisibility());
	}

	/** UpGradeActivity with its transfer held by the cancel question (the pause reaches the service first). */
	private UpGradeActivity askedToCancel(String content) throws Exception {
		firmware(content);
		UpGradeActivity activity = Robolectric.buildActivity(UpGradeActivity.class).setup().get();
		ServiceController<DfuService> service = dfu(activity);
		// The cancel tap comes before the command is sent, which is how the pause reaches the
		// service before its transfer.
		activity.findViewById(R.id.upgrade_btn_cancel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		service.startCommand(0, 1);
		// Real-time sleep that gives the service thread a chance to reach the pause; idling
		// afterwards delivers whatever it broadcast.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		// No percentage on screen yet shows that the transfer is held.
		assertFalse(text(activity).endsWith("%"));
		return activity;
	}

	private static String text(UpGradeActivity activity) {
		return ((TextView) activity.findViewById(R.id.upgrade_tv_progress)).getText().toString();
	}

	private static void answer(int button) {
		// The latest dialog is the cancel question opened in askedToCancel.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
	}

	@Test
	public void upGradeResumedAfterTheQuestionCompletes() throws Exception {
		// the first line is not a record: the screen drops it before the transfer
		UpGradeActivity activity = askedToCancel("dy_ther2\n" + HEX);
		// The negative button declines the cancel, so the held transfer goes on to the end.
		answer(DialogInterface.BUTTON_NEGATIVE);
		waitFor(activity::isFinishing);
		assertEquals("100%", text(activity));
		assertEquals(activity.getString(R.string.upgrade_completed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void upGradeCancelConfirmedStopsTheTransfer() throws Exception {
		UpGradeActivity activity = askedToCancel(HEX);
		// The positive button confirms the cancel; the screen closes without having shown a
		// percentage.
		answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(activity::isFinishing);
		assertEquals(activity.getString(R.string.upgrade_cancel), ShadowToast.getTextOfLatestToast());
		assertFalse(text(activity).endsWith("%"));
	}

	@Test
	public void brokenFileInUpGradeEndsInAnErrorMessage() throws Exception {
		// an empty first line is dropped by the screen; the next record's checksum is wrong
		firmware("\n" + HEX.replace("0F78", "0F79"));
		UpGradeActivity activity = Robolectric.buildActivity(UpGradeActivity.class).setup().get();
		dfu(activity).startCommand(0, 1);
		waitFor(() -> text(activity).startsWith("Upload failed"));
		// After a failed transfer the screen stays open and shows the error in its progress text.
		assertFalse(activity.isFinishing());
	}
}
