/*
 * Shows one day's activity as a smoothed 30-minute calorie line chart with a step total, level
 * text and a wave progress view, and pages through stored dates with previous and next arrows.
 * onCreate starts with the chart and bottom bar hidden, registers on EventBus and sends the
 * sport-data BLE command. onEvent then loads the stored dates through the shared SportDao and,
 * when the newest is today, reveals and draws it. refreshPage and onClick share timestamps and
 * currentIndex. showDate sets slotCount before drawChart reads it, so for today the line ends at
 * the current half hour.
 */
package com.solrevo.babyhero.ui.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrevo.babyhero.BHApplication;
import com.solrevo.babyhero.R;
import com.solrevo.babyhero.bean.SportDataBean;
import com.solrevo.babyhero.dao.SportDao;
import com.solrevo.babyhero.db.DatabaseHelper;
import com.solrevo.babyhero.event.SportDataEvent;
import com.solrevo.babyhero.service.ble.BleCommands;
import com.solrevo.babyhero.ui.waveview.WaveView;
import com.solrevo.babyhero.util.ActivityFormatter;
import com.solrevo.babyhero.util.DateUtils;
import com.solrevo.babyhero.util.DensityUtils;
import com.solrevo.babyhero.util.ScreenUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.XAxis.XAxisPosition;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SportActivity extends BaseActivity implements View.OnClickListener {
    private ImageView nextButton;
    private ImageView previousButton;
    private TextView dateText;
    private TextView dataText;
    private TextView noDataText;
    private ImageView backgroundView;
    private LineChart calChart;
    private TextView headText;
    private int currentIndex;
    /**
     * Null until onEvent assigns it from the database.
     */
    private List<Long> timestamps;
    private RelativeLayout bottomLayout;
    /**
     * Created in initialize and reused by showDate and onEvent.
     */
    private SportDao sportLoader;
    private WaveView waveView;
    private ImageView tipButton;

    /**
     * Highest x index drawn by drawChart: 48 half hours for past days, fewer for today. showDate
     * resets it before each draw.
     */
    private int slotCount = 48;

    /**
     * Progress for the wave view: below 40 steps a floor of 20, from 40 to 199 half the steps
     * (e.g. 120 gives 60), and 200 or more caps at 100.
     */
    private void showSteps(int steps) {
        headText.setText(ActivityFormatter.getSportLv(this, steps));
        dataText.setText(getString(R.string.sport_data_str, "" + steps));
        int progress;
        if (steps < 40) {
            progress = 20;
        } else if (steps < 200) {
            progress = steps / 2;
        } else {
            progress = 100;
        }
        waveView.setProgress(progress);
    }

    private void showDate(long time) {
        SimpleDateFormat fs = new SimpleDateFormat("MM月dd日");
        dateText.setText(fs.format(new Date(time)));
        //日期是当天，此时的slotCount不为48
        if (time == DateUtils.parse(DateUtils.format(System.currentTimeMillis(), DateUtils.DATE_FORMAT), DateUtils.DATE_FORMAT)) {
            Calendar calendar = Calendar.getInstance();
            int minutes = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
            // Whole half hours elapsed, e.g. 14:45 gives 885 minutes and slot 29, so drawChart
            // stops there instead of drawing the rest of the day.
            slotCount = (minutes / 30);
        } else {
            slotCount = 48;
        }

        List<SportDataBean> dbList = sportLoader.getSportData(time);
        Map<Integer, Integer> queryMap = new HashMap<>();
        int maxCal = 0;
        for (SportDataBean sportData : dbList) {
            // Half-hour slot, e.g. a time of 95 lands in slot 3; a later row with the same slot
            // overwrites it.
            int key = sportData.getTime() / 30;
            // The stored value is hexadecimal, scaled by 64 and offset by 1024, e.g. "20" is 32,
            // giving 2048 - 1024 = 1024; "10" gives 0 and is raised to the floor of 100 on the
            // next line.
            int value = Integer.parseInt(sportData.getCalValue(), 16) * 64 - 1024;
            value = value <= 100 ? 100 : value;
            queryMap.put(key, value);
            maxCal = value > maxCal ? value : maxCal;
        }
        // The axis top is at least 4000 and grows to the day's highest value, so no point lies
        // above it.
        maxCal = maxCal < 4000 ? 4000 : maxCal;
        calChart.getAxisLeft().setAxisMaxValue(maxCal);
        drawChart(queryMap);
        ActivityFormatter activityFormatter = new ActivityFormatter(this);
        int steps = activityFormatter.getTotalSport(time);
        showSteps(steps);
    }

    /**
     * Builds 49 hour labels, then one point per slot from 0 through slotCount inclusive.
     */
    private void drawChart(Map<Integer, Integer> queryMap) {
        ArrayList<String> xValues = new ArrayList<String>();
        for (int i = 0; i <= 48; i++) {
            // Even indexes are whole hours and odd ones half hours, e.g. index 3 gives "1:30" and
            // index 48 gives "24".
            if (i % 2 == 0) {
                xValues.add((i/2) + "");
            }else {
                xValues.add(i/2 + ":30");
            }
        }
        ArrayList<Entry> yValues = new ArrayList<>();

        for (int index = 0; index <= slotCount; index++) {

            // Slots with no row are drawn at 100, the same floor as stored values, so the line
            // stays continuous along the baseline.
            if (queryMap.get(index) == null) {
                yValues.add(new Entry(100.0F, index));
            } else {
                yValues.add(new Entry(queryMap.get(index), index));
            }
        }


        LineDataSet set1 = new LineDataSet(yValues, "");
        set1.setDrawValues(false);
        set1.setDrawCircles(false);
        // Cubic smoothing at intensity 0.2 with fill below gives a filled curve rather than
        // straight segments.
        set1.setDrawCubic(true);
        set1.setCubicIntensity(0.2f);
        set1.setDrawFilled(true);
        set1.setFillColor(getResources().getColor(R.color.sport_orange));
        set1.setColor(getResources().getColor(R.color.sport_line));

        LineData lineData = new LineData(xValues, set1);
        calChart.setData(lineData);
        calChart.invalidate();
    }

    private void bindViews() {
        dateText = (TextView) findViewById(R.id.bottom_time);
        nextButton = (ImageView) findViewById(R.id.bottom_next);
        headText = (TextView) findViewById(R.id.head_sport);
        dataText = (TextView) findViewById(R.id.head_sport_data);
        calChart = (LineChart) findViewById(R.id.lc_calChart);
        backgroundView = (ImageView) findViewById(R.id.head_sport_bg);
        previousButton = (ImageView) findViewById(R.id.bottom_previous);
        bottomLayout = (RelativeLayout) findViewById(R.id.sport_bottom);
        noDataText = (TextView) findViewById(R.id.sport_nodata);
        waveView = (WaveView) findViewById(R.id.waveview_sport);
        tipButton = (ImageView) findViewById(R.id.iv_sport_tip);
    }

    private void setupViews() {
        bgCenter(backgroundView);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
        // Lifts the bottom bar by 62 dp when the device has an on-screen navigation bar.
        if (ScreenUtils.hasNavigationBar(this)){
            params.setMargins(0, 0, 0, DensityUtils.dpToPx(this, 62.0F));
            bottomLayout.setLayoutParams(params);
        }
        // The chart and date bar start hidden with the no-data text shown, until onEvent finds
        // data for today.
        bottomLayout.setVisibility(View.GONE);
        calChart.setVisibility(View.GONE);
        noDataText.setVisibility(View.VISIBLE);
        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        findViewById(R.id.head_sport_back).setOnClickListener(this);
        tipButton.setOnClickListener(this);
    }

    /**
     * Registers before the BLE request so the SportDataEvent reply is delivered to onEvent.
     */
    private void initialize() {
        EventBus.getDefault().register(this);
        sportLoader = new SportDao(new DatabaseHelper(this));
        configureChart();
        BHApplication.getBluetoothService().sendData(BleCommands.sportDataCommand(), false);
    }

    private void configureChart() {
        calChart.setDescription("");
        calChart.setNoDataTextDescription("暂无数据");
        calChart.setDrawBorders(false);
        calChart.setTouchEnabled(false);
        calChart.setHighlightEnabled(false);
        calChart.animateXY(2000, 2000);
        calChart.getLegend().setEnabled(false);
        XAxis xAxis = calChart.getXAxis();
        xAxis.setEnabled(true);
        xAxis.setPosition(XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        // Skipping 7 labels draws every 8th, one every four hours across 49 half-hour labels.
        xAxis.setLabelsToSkip(7);
        xAxis.setTextColor(Color.GRAY);

        YAxis leftAxis = calChart.getAxisLeft();
        // Initial top of 4000, which showDate replaces for each day.
        leftAxis.setAxisMaxValue(4000.0F);
        leftAxis.setDrawGridLines(false);
        leftAxis.setEnabled(false);

        YAxis rightAxis = calChart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setEnabled(false);
    }

    /**
     * One date hides both arrows and shows index 0; with more, only the arrow that would step
     * outside the list is hidden. An empty list shows the no-data text instead.
     */
    private void refreshPage() {
        if (timestamps.size() <= 0) {
            noDataText.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            calChart.setVisibility(View.GONE);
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
                    previousButton.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.GONE);
                } else {
                    previousButton.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.VISIBLE);
                }
                showDate(timestamps.get(currentIndex));
            }
        }
    }

    /**
     * Shows the level thresholds in a centred, untitled dialog that closes on an outside touch.
     */
    private void showLevelDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_sport_level);
        // Only Chinese and English locales get threshold texts here; any other language keeps
        // whatever the layout defines.
        if (Locale.getDefault().getLanguage().equals("zh")) {
            ((TextView) dialog.findViewById(R.id.level1)).setText("<50点");
            ((TextView) dialog.findViewById(R.id.level2)).setText("<100点");
            ((TextView) dialog.findViewById(R.id.level3)).setText("<150点");
            ((TextView) dialog.findViewById(R.id.level4)).setText("<200点");
            ((TextView) dialog.findViewById(R.id.level5)).setText(">200点");
        } else if (Locale.getDefault().getLanguage().equals("en")) {
            ((TextView) dialog.findViewById(R.id.level1)).setText("<50points");
            ((TextView) dialog.findViewById(R.id.level2)).setText("<100points");
            ((TextView) dialog.findViewById(R.id.level3)).setText("<150points");
            ((TextView) dialog.findViewById(R.id.level4)).setText("<200points");
            ((TextView) dialog.findViewById(R.id.level5)).setText(">200points");
        }
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }


    /**
     * Subscribers to Integer events on the default bus receive 0 as this page finishes.
     */
    private void exitPage() {
        EventBus.getDefault().post(0);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super finishes the activity, and exitPage still posts the exit event.
        exitPage();
    }

    @Override
    public void onClick(View v) {
        // The tip icon opens the level dialog; the arrows step currentIndex by one, relying on
        // refreshPage hiding the arrow at each end.
        switch (v.getId()) {
            case R.id.head_sport_back:
                exitPage();
                break;
            case R.id.iv_sport_tip:
                showLevelDialog();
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
        setContentView(R.layout.activity_sport);
        setupStatusBar();
        bindViews();
        setupViews();
        initialize();
        BHApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in initialize, so the bus stops delivering events here.
        EventBus.getDefault().unregister(this);
    }

    /**
     * No count check is made here: the date list is reloaded on every event, and the chart is
     * shown only if the newest stored date equals today's midnight, obtained by formatting now and
     * parsing it back.
     */
    public void onEvent(SportDataEvent event) {
        timestamps = sportLoader.getDates();
        if (timestamps.size() > 0) {
            currentIndex = timestamps.size() - 1;
            if (DateUtils.parse(DateUtils.format(System.currentTimeMillis(), DateUtils.DATE_FORMAT),
                    DateUtils.DATE_FORMAT) == timestamps.get(currentIndex)) {
                noDataText.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                calChart.setVisibility(View.VISIBLE);
                refreshPage();
            }
        }
        // The sync indicator is hidden in every case.
        findViewById(R.id.head_sport_sync).setVisibility(View.GONE);
    }

}
