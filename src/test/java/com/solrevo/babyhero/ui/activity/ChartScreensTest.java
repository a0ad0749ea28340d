/*
 * Tests the sport, sleep and baby health screens against rows written straight into the database.
 * Screens are opened with Robolectric and kept so tearDown can destroy them. Data reaches the
 * sport and sleep screens as events posted on the default EventBus, and the test class itself
 * subscribes to Integer events, keeping the last one in closed to check what a screen posts when
 * it is left. Day paging is checked by clicking the previous and next arrows and reading the date
 * text and the arrows' visibility.
 */
package com.solrevo.babyhero.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarEntry;
import com.solrevo.babyhero.BHApplication;
import com.solrevo.babyhero.R;
import com.solrevo.babyhero.bean.SleepDataBean;
import com.solrevo.babyhero.bean.SportDataBean;
import com.solrevo.babyhero.db.DatabaseHelper;
import com.solrevo.babyhero.event.SleepDataEvent;
import com.solrevo.babyhero.event.SportDataEvent;
import com.solrevo.babyhero.service.ble.BluetoothLeService;
import com.solrevo.babyhero.util.DateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/** Sport, sleep and baby health screens on records stored for today and two earlier days. */
@RunWith(RobolectricTestRunner.class)
public class ChartScreensTest {
	/**
	 * Every controller opened in a test; tearDown destroys each one.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<>();
	/**
	 * Last Integer posted on the bus; null until a screen posts one.
	 */
	private Integer closed;

	/** Midnight k days ago, as the screens store and compare dates. */
	static long day(int k) {
		// The instant is formatted as a date and parsed back so the result matches how rows are
		// keyed; k = 2 first subtracts 172800000 ms.
		long then = System.currentTimeMillis() - k * 86400000L;
		return DateUtils.parse(DateUtils.format(then, DateUtils.DATE_FORMAT), DateUtils.DATE_FORMAT);
	}

	private <T extends Activity> T open(Class<T> screen) {
		// setup runs the full start lifecycle, so the screen has already built its views when it
		// is returned.
		ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
		opened.add(controller);
		return controller.get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int visibility(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	private void storeDays() {
		// Today and the two days before each get sport rows at 0 and 30 minutes and seven sleep
		// quarters from 0, all under the address "M".
		DatabaseHelper db = DatabaseHelper.getHelper(BHApplication.getInstance());
		for (int k = 0; k < 3; k++) {
			// "40" gives sqrt(64 * 64 - 1200) = 53 points and "20" gives 29: 82 a day.
			db.getSportDao().create(new SportDataBean("M", day(k), 0, "40"));
			db.getSportDao().create(new SportDataBean("M", day(k), 30, "20"));
			// four quarters of deep sleep (2), two of light (1), one off (3): 1h30 in all
			String[] states = {"2", "2", "2", "2", "1", "1", "3"};
			for (int q = 0; q < states.length; q++) {
				db.getSleepDao().create(new SleepDataBean("M", day(k), q * 15, states[q]));
			}
		}
	}

	/**
	 * EventBus delivers any posted Integer here by the method's name; in these tests the sport
	 * screen's back button posts 0 and the sleep screen's back press posts 4.
	 */
	public void onEvent(Integer screen) {
		closed = screen;
	}

	@Before
	public void setUp() {
		// Each test gets a new BluetoothLeService on the application before any screen opens.
		BHApplication.setBluetoothService(new BluetoothLeService());
		EventBus.getDefault().register(this);
	}

	@After
	public void tearDown() {
		EventBus.getDefault().unregister(this);
		for (ActivityController<?> c : opened) c.destroy();
	}

	@Test
	public void sportShowsTodayWalksTheDaysAndOpensTheLevels() {
		storeDays();
		SportActivity a = open(SportActivity.class);
		// Stored rows alone do not hide the no-data view; the screen waits for a SportDataEvent.
		assertEquals(View.VISIBLE, visibility(a, R.id.sport_nodata));
		// The event with 82 points, today's total, makes the screen chart today: the no-data view
		// hides, the line chart gets points and the header shows 82 and level 2.
		EventBus.getDefault().post(new SportDataEvent(82));

		assertEquals(View.GONE, visibility(a, R.id.sport_nodata));
		assertEquals(View.VISIBLE, visibility(a, R.id.lc_calChart));
		assertTrue(((LineChart) a.findViewById(R.id.lc_calChart)).getData().getDataSet().getYVals().size() > 0);
		assertEquals(a.getString(R.string.sport_data_str, "82"), text(a, R.id.head_sport_data));
		assertEquals(a.getString(R.string.sport_lv2), text(a, R.id.head_sport));
		// On today the next arrow is hidden; two previous clicks reach the oldest stored day,
		// where previous hides too, and two next clicks come back to today's text.
		assertEquals(View.GONE, visibility(a, R.id.bottom_next));
		String todayText = text(a, R.id.bottom_time);

		a.findViewById(R.id.bottom_previous).performClick();
		assertEquals(View.VISIBLE, visibility(a, R.id.bottom_next));
		assertEquals(View.VISIBLE, visibility(a, R.id.bottom_previous));
		a.findViewById(R.id.bottom_previous).performClick();
		assertEquals(View.GONE, visibility(a, R.id.bottom_previous));
		assertEquals(DateUtils.format(day(2), "MM月dd日"), text(a, R.id.bottom_time));
		a.findViewById(R.id.bottom_next).performClick();
		a.findViewById(R.id.bottom_next).performClick();
		assertEquals(View.GONE, visibility(a, R.id.bottom_next));
		assertEquals(todayText, text(a, R.id.bottom_time));

		// The tip icon opens the levels dialog, which holds a level5 view.
		a.findViewById(R.id.iv_sport_tip).performClick();
		Dialog levels = ShadowDialog.getLatestDialog();
		assertTrue(levels.isShowing());
		assertNotNull(levels.findViewById(R.id.level5));

		// Back in the header posts 0 and finishes the screen.
		a.findViewById(R.id.head_sport_back).performClick();
		assertEquals(Integer.valueOf(0), closed);
		assertTrue(a.isFinishing());
	}

	@Test
	public void sleepShowsTodaysBarsAndTotalsOnlyWithSleep() {
		storeDays();
		SleepTimeActivity a = open(SleepTimeActivity.class);
		// An event with 0 deep and 0 light minutes shows the no-data view even though rows are
		// stored.
		EventBus.getDefault().post(new SleepDataEvent(new int[]{0, 0}));
		assertEquals(View.VISIBLE, visibility(a, R.id.sleeptime_nodata));
		assertEquals(View.GONE, visibility(a, R.id.chart_parent));

		// Trace for {60, 30}: 30 light minutes become "0时30分" and 60 deep minutes "1时0分" in the
		// toast, with the light value first, and the total 90 becomes "1时30分" in the header.
		EventBus.getDefault().post(new SleepDataEvent(new int[]{60, 30}));
		assertEquals(View.GONE, visibility(a, R.id.sleeptime_nodata));
		assertEquals(View.VISIBLE, visibility(a, R.id.chart_parent));
		assertEquals(a.getString(R.string.sleeptime_toast, "0时30分", "1时0分"), text(a, R.id.sleeptime_toast));
		assertEquals("1时30分", text(a, R.id.head_sleeptime_data));
		List<BarEntry> bars = ((BarChart) a.findViewById(R.id.bc_timeChart)).getData().getDataSet().getYVals();
		// bars in slot order: deep 2 + 1, light 1 + 1, off-wrist 0
		assertEquals(7, bars.size());
		// Seven bars, one for each stored quarter of today, with slots 0, 4 and 6 checked.
		assertEquals(3f, bars.get(0).getVal(), 0f);
		assertEquals(2f, bars.get(4).getVal(), 0f);
		assertEquals(0f, bars.get(6).getVal(), 0f);

		a.onBackPressed();
		assertEquals(Integer.valueOf(4), closed);
	}

	@Test
	public void healthOpensOnTheNewestDayPagesAndShares() {
		storeDays();
		BabyHealthActivity a = open(BabyHealthActivity.class);
		// The screen opens on the newest day, today, named by the today string, with 82 points and
		// 1 hour 30 from the stored rows; next is hidden there.
		assertEquals(a.getString(R.string.today), text(a, R.id.health_date));
		assertEquals("82" + a.getString(R.string.point), text(a, R.id.health_activity));
		assertEquals("1" + a.getString(R.string.hour) + "30" + a.getString(R.string.min), text(a, R.id.health_sleep));
		assertEquals(View.GONE, visibility(a, R.id.health_next));

		// The previous arrow names earlier days by date and hides on the oldest one; two next
		// clicks return to today.
		a.findViewById(R.id.health_previous).performClick();
		assertEquals(DateUtils.format(day(1), "MM'月'dd'日'"), text(a, R.id.health_date));
		a.findViewById(R.id.health_previous).performClick();
		assertEquals(View.GONE, visibility(a, R.id.health_previous));
		assertEquals(View.VISIBLE, visibility(a, R.id.health_next));
		a.findViewById(R.id.health_next).performClick();
		a.findViewById(R.id.health_next).performClick();
		assertEquals(a.getString(R.string.today), text(a, R.id.health_date));

		// Share starts ShareActivity.
		a.findViewById(R.id.health_share).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
	}

	/** A newest day before today is named by its date and charted whole; a day without sleep shows none. */
	@Test
	public void healthNamesAnEarlierNewestDayAndShowsNoSleepForADayWithout() {
		// Sport lies on the two earlier days and sleep only on the older one; today has nothing,
		// so yesterday is the newest day.
		DatabaseHelper db = DatabaseHelper.getHelper(BHApplication.getInstance());
		db.getSportDao().create(new SportDataBean("M", day(2), 0, "40"));
		db.getSportDao().create(new SportDataBean("M", day(1), 0, "40"));
		for (int q = 0; q < 6; q++) {
			db.getSleepDao().create(new SleepDataBean("M", day(2), q * 15, q < 4 ? "2" : "1"));
		}
		BabyHealthActivity a = open(BabyHealthActivity.class);
		assertEquals(DateUtils.format(day(1), "MM'月'dd'日'"), text(a, R.id.health_date));
		// The point and bar counts do not follow the rows: one sport row and no sleep rows still
		// give 49 points and 97 bars.
		assertEquals(49, ((LineChart) a.findViewById(R.id.health_sport_chart)).getData().getDataSet().getYVals().size());
		assertEquals(97, ((BarChart) a.findViewById(R.id.health_sleep_chart)).getData().getDataSet().getYVals().size());
		// A day without sleep rows shows an empty sleep text, not zero.
		assertEquals("", text(a, R.id.health_sleep));

		a.findViewById(R.id.health_previous).performClick();
		// The older day's six sleep quarters, four deep and two light, give 1 hour 30; going
		// forward again empties the text.
		assertEquals("1" + a.getString(R.string.hour) + "30" + a.getString(R.string.min), text(a, R.id.health_sleep));
		a.findViewById(R.id.health_next).performClick();
		assertEquals("", text(a, R.id.health_sleep));
	}

	@Test
	public void healthOpensEmptyWithoutRecords() {
		// With no rows at all, the date and activity texts stay empty.
		BabyHealthActivity a = open(BabyHealthActivity.class);
		assertEquals("", text(a, R.id.health_date));
		assertEquals("", text(a, R.id.health_activity));
	}

	/** The chart opens only when the newest stored day is today; a single day shows no arrows. */
	@Test
	public void dayPagingRules() {
		// Only yesterday has a row, so the sport screen keeps the no-data view and hides the chart
		// even after a 53-point event.
		DatabaseHelper.getHelper(BHApplication.getInstance()).getSportDao().create(new SportDataBean("M", day(1), 0, "40"));
		SportActivity sport = open(SportActivity.class);
		EventBus.getDefault().post(new SportDataEvent(53));
		assertEquals(View.VISIBLE, visibility(sport, R.id.sport_nodata));
		assertEquals(View.GONE, visibility(sport, R.id.lc_calChart));

		// With one stored day the health screen hides both arrows and still shows that day's 53
		// points.
		BabyHealthActivity health = open(BabyHealthActivity.class);
		assertEquals(View.GONE, visibility(health, R.id.health_previous));
		assertEquals(View.GONE, visibility(health, R.id.health_next));
		assertEquals("53" + health.getString(R.string.point), text(health, R.id.health_activity));
	}
}
