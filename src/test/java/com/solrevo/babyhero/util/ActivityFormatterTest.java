/*
 * Tests ActivityFormatter's arithmetic: daily sport points summed from stored SportDataBean rows,
 * sleep samples grouped and rated, and point totals mapped onto five level strings.
 */
package com.solrevo.babyhero.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.solrevo.babyhero.R;
import com.solrevo.babyhero.bean.SleepDataBean;
import com.solrevo.babyhero.bean.SportDataBean;
import com.solrevo.babyhero.db.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Points of a day and the level bands of 50 points. */
@RunWith(RobolectricTestRunner.class)
public class ActivityFormatterTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void pointsAddTheRootOfEachSlotAboveTheFloorOfThatDayOnly() {
		DatabaseHelper db = DatabaseHelper.getHelper(context);
		// 0x40 * 64 - 1200 = 2896 -> 53; 0x20 -> 848 -> 29; 0x12 -> -48, below the floor: nothing
		db.getSportDao().create(new SportDataBean("M", 1000L, 0, "40"));
		db.getSportDao().create(new SportDataBean("M", 1000L, 30, "20"));
		db.getSportDao().create(new SportDataBean("M", 1000L, 60, "12"));
		db.getSportDao().create(new SportDataBean("M", 2000L, 0, "40"));
		// Day 1000 gives 53 + 29 + 0 = 82, and the row at 2000 is left out; day 3000 has no rows,
		// so it gives 0.
		assertEquals(82, new ActivityFormatter(context).getTotalSport(1000L));
		assertEquals(0, new ActivityFormatter(context).getTotalSport(3000L));
	}

	/** Sleep samples in fours: asleep in none 0, in some 1, in all 2; a trailing three is rated alone. */
	@Test
	public void sleepGroupsRateByHowManySamplesAreAsleep() {
		List<SleepDataBean> samples = new ArrayList<>();
		// Splitting "1110111" yields seven one-character statuses at minutes 0 to 42. The first
		// four, 1110, are partly asleep and rate 1, and the trailing three, 111, are all asleep
		// and rate 2.
		for (String status : "1110111".split("")) {
			samples.add(new SleepDataBean("M", 1000L, samples.size() * 7, status));
		}
		assertArrayEquals(new int[]{1, 2}, ActivityFormatter.parseSleepData(samples));
	}

	@Test
	public void levelsAreBandsOfFifty() {
		// Each point value is paired with the level at the same index; by this table, -1 yields
		// the same level as 200.
		int[] points = {0, 49, 50, 100, 150, 199, 200, -1};
		int[] levels = {R.string.sport_lv1, R.string.sport_lv1, R.string.sport_lv2, R.string.sport_lv3,
				R.string.sport_lv4, R.string.sport_lv4, R.string.sport_lv5, R.string.sport_lv5};
		for (int i = 0; i < points.length; i++) {
			// The point value is the assertion message, so a failure names the value that broke.
			assertEquals("" + points[i], context.getString(levels[i]), ActivityFormatter.getSportLv(context, points[i]));
		}
	}
}
