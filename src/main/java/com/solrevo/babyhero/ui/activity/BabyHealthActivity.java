/*
 * Shows one recorded day of activity and sleep at a time and steps through the dates the sport
 * table holds. loadData builds the DAOs and the date list each time the screen starts, then jumps
 * to the last date. refresh reads that day's rows and fills the summary texts, a 49-point
 * half-hour sport line chart and a 97-bar quarter-hour sleep bar chart. The previous and next
 * clicks move dateIndex and call refresh, which shows or hides the buttons so the index stays
 * inside the list. The two fill methods share the label arrays, the entry lists and the sportData
 * and sleepData fetched just before them.
 */
package com.solrevo.babyhero.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrevo.babyhero.R;
import com.solrevo.babyhero.bean.SleepDataBean;
import com.solrevo.babyhero.bean.SportDataBean;
import com.solrevo.babyhero.dao.SleepDao;
import com.solrevo.babyhero.dao.SportDao;
import com.solrevo.babyhero.db.DatabaseHelper;
import com.solrevo.babyhero.util.ActivityFormatter;
import com.solrevo.babyhero.util.DateUtils;
import com.solrevo.babyhero.util.DensityUtils;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BabyHealthActivity extends BaseActivity {

	private TextView dateText;
	private TextView stateText;
	private TextView sleepText;
	private TextView activityText;
	private LineChart sportChart;
	private BarChart sleepChart;
	private ImageView nextButton;
	private ImageView previousButton;
	/**
	 * Month and day pattern whose quoted characters are kept literally; it is used for every date
	 * that is not today.
	 */
	private String datePattern = "MM'月'dd'日'";
	/**
	 * Allocated with 49 slots on the first refresh, one label per half-hour slot from 0 to 48.
	 */
	private String[] sportLabels;
	private ArrayList<Entry> sportEntries;
	/**
	 * Allocated with 97 slots, one label per quarter-hour slot from 0 to 96.
	 */
	private String[] sleepLabels;
	private ArrayList<BarEntry> sleepEntries;
	private SportDao sportDao;
	private SleepDao sleepDao;
	/**
	 * Day values in milliseconds from sportDao.getDates(); dateIndex points into this list and
	 * starts at its last entry.
	 */
	private List<Long> dateList;
	private List<SportDataBean> sportData;
	private List<SleepDataBean> sleepData;
	private ActivityFormatter formatter;
	private int dateIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_babyhealth);
		setupStatusBar();

		bindViews();
		setupCharts();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the screen comes to the front, so rows recorded in the meantime appear,
		// and the view always jumps back to the last date.
		loadData();
	}

	public void onShareClick(View v) {
		startActivity(new Intent(this, ShareActivity.class));
	}

	public void onFinishClick(View v) {
		finish();
	}

	/**
	 * The index stays in range because updateNavButtons hides this button at the last index and
	 * hides the previous button at index 0.
	 */
	public void onNextClick(View v) {
		dateIndex++;
		refresh();
	}

	public void onPreviousClick(View v) {
		dateIndex--;
		refresh();
	}

	private void showDate(long millis) {
		// Today's date is labelled "today", any other by its date.
		if (millis == DateUtils.parse(DateUtils.format(System.currentTimeMillis(), DateUtils.DATE_FORMAT), DateUtils.DATE_FORMAT)) {
			dateText.setText(R.string.today);
		}
		else {
			String date = DateUtils.format(millis, datePattern);
			dateText.setText(date);
		}
	}

	private void showActivity(long date) {
		// Only the last character of the text, the final character of the point unit, is enlarged
		// to 16sp; the number keeps the view's own size.
		String pointsText = formatter.getTotalSport(date) + getString(R.string.point);
		Spannable pointsSpan = new SpannableString(pointsText);
		pointsSpan.setSpan(new AbsoluteSizeSpan(DensityUtils.sp2px(this,16)), pointsText.length()-1, pointsText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		activityText.setText(pointsSpan);

		// Element 0 is deep sleep and element 1 is light sleep, both in minutes; the label shows
		// their sum.
		int[] sleepMinutes = SleepDao.getSleepMinutes(this, date);
		int deep = sleepMinutes[0];
		int light = sleepMinutes[1];
		int totalSleep = deep + light;
		// With zero sleep the text is cleared, so no earlier day's sleep stays on screen.
		if (totalSleep != 0) {
			String hour = getString(R.string.hour);
			String min = getString(R.string.min);
			// For example, 135 minutes gives 2, the hour string, 15, the minute string. The first
			// span enlarges the first character of the hour string and the second span enlarges
			// the last character of the minute string.
			String sl = (totalSleep / 60) + hour + (totalSleep % 60) + min;
			final int hourIndex = sl.indexOf(hour);
			Spannable sp = new SpannableString(sl);
			sp.setSpan(new AbsoluteSizeSpan(DensityUtils.sp2px(this,16)), hourIndex, hourIndex + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			sp.setSpan(new AbsoluteSizeSpan(DensityUtils.sp2px(this, 16)), sl.length() - 1, sl.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			sleepText.setText(sp);
		} else {
			sleepText.setText("");
		}
	}

	private void bindViews() {
		dateText = (TextView) findViewById(R.id.health_date);
		stateText = (TextView) findViewById(R.id.health_state);
		sleepText = (TextView) findViewById(R.id.health_sleep);
		activityText = (TextView) findViewById(R.id.health_activity);
		nextButton = (ImageView) findViewById(R.id.health_next);
		previousButton = (ImageView) findViewById(R.id.health_previous);
		sportChart = (LineChart) findViewById(R.id.health_sport_chart);
		sleepChart = (BarChart) findViewById(R.id.health_sleep_chart);
	}

	/**
	 * Both charts are display-only: touch, highlight, legend, grid background and every axis are
	 * turned off, so only the filled line and the bars show.
	 */
	private void setupCharts() {
		sportChart.setDescription("");
		sportChart.setDrawBorders(false);
		sportChart.setTouchEnabled(false);
		sportChart.setHighlightEnabled(false);
		sportChart.animateXY(1000, 1000);
		sportChart.getLegend().setEnabled(false);
		sportChart.setDrawGridBackground(false);

		XAxis xAxis = sportChart.getXAxis();
		xAxis.setEnabled(false);
		xAxis.setDrawGridLines(false);

		YAxis yAxisLeft = sportChart.getAxisLeft();
		yAxisLeft.setDrawGridLines(false);
		yAxisLeft.setEnabled(false);

		YAxis yAxisRight = sportChart.getAxisRight();
		yAxisRight.setDrawGridLines(false);
		yAxisRight.setEnabled(false);

		sleepChart.setDescription("");
		sleepChart.setDrawBorders(false);
		sleepChart.setTouchEnabled(false);
		sleepChart.setHighlightEnabled(false);
		sleepChart.animateXY(1000, 1000);
		sleepChart.getLegend().setEnabled(false);
		sleepChart.setDrawGridBackground(false);

		XAxis sxAxis = sleepChart.getXAxis();
		sxAxis.setEnabled(false);
		sxAxis.setDrawGridLines(false);

		YAxis syAxisLeft = sleepChart.getAxisLeft();
		syAxisLeft.setDrawGridLines(false);
		// A fixed maximum of 2 makes a bar with status 2 reach the full chart height, whatever the
		// day's data.
		syAxisLeft.setAxisMaxValue(2f);
		syAxisLeft.setEnabled(false);

		YAxis syAxisRight = sleepChart.getAxisRight();
		syAxisRight.setDrawGridLines(false);
		syAxisRight.setEnabled(false);
	}

	private void loadData() {
		// A new helper and new DAOs are built on every onStart. An empty date list sets dateIndex
		// to -1, which refresh never reads because it returns first.
		formatter = new ActivityFormatter(this);
		DatabaseHelper databaseHelper = new DatabaseHelper(this);
		sportDao = new SportDao(databaseHelper);
		sleepDao = new SleepDao(databaseHelper);
		dateList = sportDao.getDates();
		dateIndex = dateList.size() - 1;
		refresh();
	}

	private void updateNavButtons() {
		nextButton.setVisibility(View.VISIBLE);
		previousButton.setVisibility(View.VISIBLE);

		// With a single date both conditions hold, so both buttons are hidden.
		if (dateIndex == dateList.size() - 1) {
			nextButton.setVisibility(View.GONE);
		}

		if (dateIndex == 0) {
			previousButton.setVisibility(View.GONE);
		}
	}

	private void refresh() {
		// An empty date list leaves the texts and charts as they are.
		if (dateList.size() == 0) {
			return;
		}
		long millis = dateList.get(dateIndex);
		updateNavButtons();
		showDate(millis);
		showActivity(millis);
		sportData = sportDao.getSportData(millis);
		sleepData = sleepDao.getSleepData(millis);
		// The label arrays and entry lists are allocated once and then reused. Later calls only
		// clear the entries, because the fill methods overwrite every label slot.
		if (sportLabels == null) {
			sportLabels = new String[49];
			sportEntries = new ArrayList<>();
			sleepLabels = new String[97];
			sleepEntries = new ArrayList<>();
		}
		else {
			sportEntries.clear();
			sleepEntries.clear();
		}

		// Must run after sportData is fetched above. The returned value, the largest reading plus
		// 100, becomes the left-axis maximum so the peak sits below the top.
		int maxSport = fillSportChart();
		fillSleepChart();

		LineDataSet sd = new LineDataSet(sportEntries, "");
		sd.setDrawValues(false);
		sd.setDrawCircles(false);
		sd.setDrawCubic(true);
		sd.setDrawFilled(true);
		sd.setFillColor(Color.WHITE);
		sd.setFillAlpha(255);
		sd.setColor(getResources().getColor(android.R.color.holo_orange_dark));
		LineData ld = new LineData(sportLabels, sd);
		sportChart.getAxisLeft().setAxisMaxValue(maxSport);
		sportChart.setData(ld);
		sportChart.animateXY(1000, 1000);
		sportChart.invalidate();

		BarDataSet sleepD = new BarDataSet(sleepEntries, "");
		sleepD.setDrawValues(false);
		int mint = Color.rgb(158,255,238);
		sleepD.setColor(mint);
		// Zero bar spacing makes the quarter-hour bars touch, so a stretch of sleep reads as one
		// block.
		sleepD.setBarSpacePercent(0f);
		BarData barData = new BarData(sleepLabels, sleepD);
		sleepChart.setData(barData);
		sleepChart.animateXY(1000, 1000);
		sleepChart.invalidate();
	}

	// One point per half hour; returns the axis maximum for the sport chart.
	private int fillSportChart() {
		int now;
		// For today, only slots up to the current half hour get entries. At 14:45, for example,
		// now is (14*60+45)/30 = 29, so slots 0 to 29 are drawn and slots 30 to 48 carry labels
		// only. Past days fill all 49 slots.
		if (dateList.get(dateIndex) == DateUtils.parse(DateUtils.format(System.currentTimeMillis(), DateUtils.DATE_FORMAT), DateUtils.DATE_FORMAT)) {
			Calendar calendar = Calendar.getInstance();
			now = (calendar.get(Calendar.HOUR_OF_DAY)*60 + calendar
					.get(Calendar.MINUTE)) / 30;
		} else {
			now = 48;
		}
		int maxSport = 0;
		// j walks sportData alongside the slot index and advances only when the current row's time
		// divided by 30 equals slot i. The rows are therefore read in ascending time order, with
		// one row per slot.
		for (int i = 0, j = 0; i <= 48; i++) {
			sportLabels[i] = "" + i;
			if (i <= now) {
				if (j >= sportData.size()) {
					// Slots with no row, and readings under 10, are drawn at 10 so the filled line
					// keeps a visible baseline.
					sportEntries.add(new Entry(10, i));
				} else {
					SportDataBean sportBean = sportData.get(j);
					if (i == sportBean.getTime() / 30) {
						// calValue is read as a hexadecimal string: "1F" gives 31. Text that is
						// not hex throws NumberFormatException out of refresh.
						int sportValue = Integer.parseInt(sportBean.getCalValue(), 16);
						if (sportValue < 10) {
							sportEntries.add(new Entry(10, i));
						} else {
							if (sportValue > maxSport) {
								maxSport = sportValue;
							}
							sportEntries.add(new Entry(sportValue, i));
						}
						j++;
					} else {
						sportEntries.add(new Entry(10, i));
					}
				}
			}
		}
		// If no reading reaches 10, maxSport stays 0 and the axis tops out at 100.
		return maxSport + 100;
	}

	// One bar per quarter hour; status 3 is shown as no sleep.
	private void fillSleepChart() {
		int now;
		// Same today test as the sport chart, but in 15-minute slots. At 14:45 now is 885 / 15 =
		// 59, so bars 0 to 59 are drawn.
		if (dateList.get(dateIndex) == DateUtils.parse(DateUtils.format(System.currentTimeMillis(), DateUtils.DATE_FORMAT), DateUtils.DATE_FORMAT)) {
			Calendar calendar = Calendar.getInstance();
			now = (calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar
					.get(Calendar.MINUTE)) / 15;
		} else {
			now = 96;
		}
		for (int i = 0, j = 0; i <= 96; i++) {
			sleepLabels[i] = "" + i;
			if (i <= now) {
				if (j >= sleepData.size()) {
					// A slot past the last row, or one whose row falls in a later slot, gets a
					// zero-height bar.
					sleepEntries.add(new BarEntry(0, i));
				} else {
					SleepDataBean sleepDataBean = sleepData.get(j);
					if (i == sleepDataBean.getTime() / 15) {
						// The status string is parsed as a float and truncated: "2.0" gives 2 and
						// "1.7" gives 1.
						int sleepStatus = Float.valueOf(sleepDataBean.getSleepStatus()).intValue();
						if (sleepStatus == 3) {
							sleepStatus = 0;
						}
						sleepEntries.add(new BarEntry(sleepStatus, i));
						j++;
					} else {
						sleepEntries.add(new BarEntry(0, i));
					}
				}
			}
		}
	}
}
