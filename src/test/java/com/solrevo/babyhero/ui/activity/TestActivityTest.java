/*
 * Checks that the root view TestActivity puts into its content frame is a LineChart.
 */
package com.solrevo.babyhero.ui.activity;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.github.mikephil.charting.charts.LineChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
	@Test
	public void opensTheSportChartLayout() {
		TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// The first child of android.R.id.content is the layout the activity set as its content.
		assertTrue(content.getChildAt(0) instanceof LineChart);
	}
}
