/*
 * Shows one day's sleep record at a time as a 15-minute bar chart with total, light and deep sleep
 * durations, and pages through the stored dates with previous and next arrows. onCreate binds
 * views, sets up the layout, registers on EventBus and sends the sleep-data BLE command. The chart
 * stays hidden until onEvent receives a SleepDataEvent, reloads the date list from the database
 * and, when the newest date is today, shows it through refreshPage. refreshPage and onClick share
 * timestamps and currentIndex. showDate reads that day's rows to fill both the summary text and
 * the chart.
 */
package com.solrevo.babyhero.ui.activity;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrevo.babyhero.BHApplication;
import com.solrevo.babyhero.R;
import com.solrevo.babyhero.bean.SleepDataBean;
import com.solrevo.babyhero.dao.SleepDao;
import com.solrevo.babyhero.db.DatabaseHelper;
import com.solrevo.babyhero.event.SleepDataEvent;
import com.solrevo.babyhero.service.ble.BleCommands;
import com.solrevo.babyhero.util.DateUtils;
import com.solrevo.babyhero.util.DensityUtils;
import com.solrevo.babyhero.util.ScreenUtils;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.XAxis.XAxisPosition;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SleepTimeActivity extends BaseActivity implements View.OnClickListener {
    private ImageView nextButton;
    private ImageView previousButton;
    private TextView dateText;
    private LinearLayout noDataLayout;
    private BarChart timeChart;
    private TextView toastText;
    private RelativeLayout bottomLayout;
    /**
     * Stored sleep dates as returned by SleepDao.getDates(); the page treats the last entry as the
     * newest and starts there. Empty until the first SleepDataEvent with a nonzero sum.
     */
    private List<Long> timestamps = new ArrayList<>();
    /**
     * Position in timestamps of the date on screen. onClick moves it by one, and refreshPage hides
     * the arrow at each end, which is what keeps it inside the list.
     */
    private int currentIndex;
    private TextView headDataView;
    private ImageView headBackground;
    private LinearLayout chartParent;

    /**
     * Takes View visibility constants: the first goes to the no-data panel, the second to the hint
     * text, bottom bar and chart container together.
     */
    private void updateVisibility(int showNoData, int showOther) {
        noDataLayout.setVisibility(showNoData);
        toastText.setVisibility(showOther);
        bottomLayout.setVisibility(showOther);
        chartParent.setVisibility(showOther);
    }

    /**
     * Loads the rows whose date column equals this timestamp and turns each into a chart bar keyed
     * by its 15-minute slot, then fills the summary from SleepDao's minute counts.
     */
    private void showDate(long time) {

        SimpleDateFormat fs = new SimpleDateFormat("MM月dd日");
        dateText.setText(fs.format(new Date(time)));

        List<SleepDataBean> dbList = DatabaseHelper.getHelper(this).getSleepDao().queryForEq("date", time);
        int[] sleepCount = SleepDao.getSleepMinutes(this, time);
        Map<Integer, Integer> queryMap = new HashMap<>();
        for (SleepDataBean sleepData : dbList) {
            // Slot index in steps of 15, e.g. a time of 375 falls into slot 25; a later row with
            // the same slot replaces the earlier one in the map.
            int key = sleepData.getTime() / 15;
            // The status is stored as text and may carry a decimal part, so it is parsed as a
            // float and truncated, e.g. "2.0" becomes 2.
            int status = (int) Float.parseFloat(sleepData.getSleepStatus());

            // Status 3 maps to a zero-height bar; other statuses are shifted up by one so status 0
            // still draws a bar of height 1, within the axis maximum of 4 set in configureChart.
            if (status == 3) {

                queryMap.put(key, 0);
            } else {
                queryMap.put(key, status + 1);
            }
        }
        showSleepSummary(sleepCount);
        drawChart(queryMap);

    }

    /**
     * Expects at least two counts, with index 0 used as deep-sleep minutes and index 1 as
     * light-sleep minutes, as the order of the toast arguments shows.
     */
    private void showSleepSummary(int[] sleepCount) {

        int sleepTime = sleepCount[0] + sleepCount[1];

        // Minutes are split as hours and remainder, e.g. 135 gives "2时15分".
        String timeStatusStr = sleepTime / 60 + "时" + sleepTime % 60 + "分";
        // Each span covers one character, the hour marker and the final character, e.g. for
        // "2时15分" positions 1..2 and 6..7, both set to 24 density-independent pixels.
        int index = timeStatusStr.indexOf("时");
        SpannableString spanString = new SpannableString(timeStatusStr);
        spanString.setSpan(new AbsoluteSizeSpan(24, true), index, index + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new AbsoluteSizeSpan(24, true), timeStatusStr.length() - 1, timeStatusStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        headDataView.setText(spanString);

        String lightSleep = sleepCount[1] / 60 + "时" + sleepCount[1] % 60 + "分";
        String deepSleep = sleepCount[0] / 60 + "时" + sleepCount[0] % 60 + "分";
        // Light sleep is passed first and deep sleep second to the formatted string resource.
        toastText.setText(getString(R.string.sleeptime_toast, lightSleep, deepSleep));

    }

    private void bindViews() {
        nextButton = (ImageView) findViewById(R.id.bottom_next);
        dateText = (TextView) findViewById(R.id.bottom_time);
        toastText = (TextView) findViewById(R.id.sleeptime_toast);
        noDataLayout = (LinearLayout) findViewById(R.id.sleeptime_nodata);
        timeChart = (BarChart) findViewById(R.id.bc_timeChart);
        headDataView = (TextView) findViewById(R.id.head_sleeptime_data);
        headBackground = (ImageView) findViewById(R.id.head_sleeptime_bg);
        previousButton = (ImageView) findViewById(R.id.bottom_previous);
        chartParent = (LinearLayout) findViewById(R.id.chart_parent);
        bottomLayout = (RelativeLayout) findViewById(R.id.sleeptime_bottom);
    }

    /**
     * Builds 97 x labels for the 96 quarter-hours of a day plus a closing label, then one bar per
     * occupied slot; slots with no row get no entry and stay empty.
     */
    private void drawChart(Map<Integer, Integer> queryMap) {

        ArrayList<String> xValues = new ArrayList<String>();
        int time = 0;
        for (int i = 0; i <= 96; i++) {
            // The 97th label is fixed at "23:59" instead of formatting 1440 minutes.
            if (i == 96) {
                xValues.add("23:59");
            } else {
                xValues.add(DateUtils.formatMinutes(time));
            }
            time = time + 15;
        }
        ArrayList<BarEntry> yValues = new ArrayList<>();

        // sortByTime returns null for an empty map, so the empty case skips it and draws a chart
        // with no bars.
        if (queryMap.size() != 0) {
            queryMap = sortByTime(queryMap);
            for (Integer key : queryMap.keySet()) {
                // BarEntry takes the height first and the x index second, so the slot key places
                // the bar on the 15-minute axis.
                yValues.add(new BarEntry(queryMap.get(key), key));
            }
        }
        BarDataSet set1 = new BarDataSet(yValues, "");
        set1.setDrawValues(false);
        // No space between bars, so adjacent occupied slots join into a continuous band.
        set1.setBarSpacePercent(0.0F);
        set1.setColor(getResources().getColor(R.color.time_blue));

        BarData barData = new BarData(xValues, set1);
        timeChart.setData(barData);
        timeChart.animateXY(1000, 1000);
        timeChart.invalidate();
    }

    private void setupViews() {
        bgCenter(headBackground);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
        // With an on-screen navigation bar the bottom bar is lifted by 62 dp; otherwise the
        // layout's own margins stay.
        if (ScreenUtils.hasNavigationBar(this)){
            params.setMargins(0, 0, 0, DensityUtils.dpToPx(this, 62.0F));
            bottomLayout.setLayoutParams(params);
        }
        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        findViewById(R.id.head_sleeptime_back).setOnClickListener(this);
    }

    /**
     * Registration comes before the BLE request so the SleepDataEvent answering it is delivered to
     * onEvent.
     */
    private void initialize() {
        EventBus.getDefault().register(this);
        // Without the newer firmware the headline shows a placeholder and the sync indicator is
        // hidden, though the request is still sent.
        if (!BHApplication.isNewFirmware()) {
            headDataView.setText("努力研发中");
            findViewById(R.id.head_sleeptime_sync).setVisibility(View.GONE);
        }
        configureChart();
        BHApplication.getBluetoothService().sendData(BleCommands.sleepDataCommand(), false);
    }

    /**
     * Touch is off, and the left axis, though hidden, is capped at 4 so the bar heights 0 to 4
     * from showDate fill the chart height.
     */
    private void configureChart() {
        timeChart.setDescription("");
        timeChart.setDrawBorders(false);
        timeChart.setTouchEnabled(false);
        timeChart.animateX(2000);
        timeChart.getLegend().setEnabled(false);
        XAxis xAxis = timeChart.getXAxis();
        xAxis.setEnabled(true);
        xAxis.setPosition(XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        // Skipping 15 labels draws every 16th, one label per four hours across the 97 slots.
        xAxis.setLabelsToSkip(15);
        YAxis leftAxis = timeChart.getAxisLeft();
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(false);
        leftAxis.setAxisMaxValue(4.0F);
        leftAxis.setEnabled(false);

        YAxis rightAxis = timeChart.getAxisRight();
        rightAxis.setEnabled(false);
        rightAxis.setDrawAxisLine(false);
        Legend legend = timeChart.getLegend();
        legend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
        legend.setXEntrySpace(0.0F);
        // Three colours are given by index to the legend, which was disabled above.
        List<Integer> colors = new ArrayList<Integer>();
        colors.add(0, getResources().getColor(R.color.cal_yellow));
        colors.add(1, getResources().getColor(R.color.time_blue));
        colors.add(2, getResources().getColor(R.color.boy_blue));
        legend.setColors(colors);
    }

    /**
     * With one date, both arrows hide and index 0 is shown whatever currentIndex holds; with more,
     * only the arrow that would leave the list is hidden. With no dates, only the no-data panel
     * and chart container change.
     */
    private void refreshPage() {
        if (timestamps.size() <= 0) {
            noDataLayout.setVisibility(View.VISIBLE);
            chartParent.setVisibility(View.GONE);
        } else {
            if (timestamps.size() == 1) {
                previousButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);
                showDate(timestamps.get(0));
            } else {
                if (currentIndex == 0) {
                    previousButton.setVisibility(View.GONE);
                    nextButton.setVisibility(View.VISIBLE);
                } else if (currentIndex == timestamps.size() - 1) {
                    nextButton.setVisibility(View.GONE);
                    previousButton.setVisibility(View.VISIBLE);
                } else {
                    previousButton.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.VISIBLE);
                }
                showDate(timestamps.get(currentIndex));
            }
        }
    }

    /**
     * Subscribers to Integer events on the default bus receive 4 as this page finishes.
     */
    private void exitPage() {
        EventBus.getDefault().post(4);
        finish();
    }

    /**
     * Copies the entries into a TreeMap ordered by TimeKeyComparator so drawChart adds bars in
     * that order; returns null, not an empty map, for null or empty input.
     */
    public Map<Integer, Integer> sortByTime(Map<Integer, Integer> oldMap) {
        Map<Integer, Integer> newMap = null;
        if (oldMap != null && !oldMap.isEmpty()) {
            newMap = new TreeMap<>(new TimeKeyComparator(this));
            newMap.putAll(oldMap);
        }
        return newMap;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super finishes the activity, and exitPage still posts the exit event on this path.
        exitPage();
    }

    @Override
    public void onClick(View v) {
        // The arrows change currentIndex by one and redraw; refreshPage's arrow hiding is what
        // stops the index from going past either end.
        switch (v.getId()) {
            case R.id.head_sleeptime_back:
                exitPage();
                break;
            case R.id.bottom_previous:
                currentIndex--;
                refreshPage();
                break;
            case R.id.bottom_next:
                currentIndex++;
                refreshPage();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleeptime);
        setupStatusBar();
        bindViews();
        setupViews();
        initialize();
        BHApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in initialize, so the bus stops delivering events to this
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    // Called through EventBus once sleep data has been synced
    public void onEvent(SleepDataEvent event) {

        // event.data carries deep and light counts in the same order as SleepDao.getSleepMinutes;
        // a zero sum leaves the page unchanged apart from hiding the sync indicator.
        int[] counts = event.data;
        int sum = counts[0] + counts[1];
        if (sum != 0) {

            // A fresh SleepDao reads the date list, and the page jumps to its last entry.
            SleepDao sleepDao = new SleepDao(new DatabaseHelper(this));
            timestamps = sleepDao.getDates();
            currentIndex = timestamps.size() - 1;
            // Today's midnight comes from formatting now with DATE_FORMAT and parsing it back;
            // only when the newest stored date equals it is the chart revealed and drawn.
            if (DateUtils.parse(DateUtils.format(System.currentTimeMillis(), DateUtils.DATE_FORMAT),
                    DateUtils.DATE_FORMAT) == timestamps.get(currentIndex)) {
                updateVisibility(View.GONE, View.VISIBLE);
                refreshPage();
            }
        }
        // The sync indicator is hidden whether or not data was shown.
        findViewById(R.id.head_sleeptime_sync).setVisibility(View.GONE);
    }

}
