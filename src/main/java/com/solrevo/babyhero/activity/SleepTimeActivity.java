/*
 * Shows one day of sleep analysis: a bar per hour of the day plus the summed sleep figures in the
 * header and toast. On creation it subscribes to EventBus and sends the sleep read command over
 * Bluetooth, and the screen stays empty until a SleepTimeEvent makes onEvent load the stored
 * dates. The arrows step showDate through dateList, and showData then picks the visible arrows and
 * calls getDayData. getDayData draws the chart through upateChart and fills the text through
 * showData(float[]). Both ways of leaving post the Integer 4 on EventBus before finishing.
 */
package com.solrevo.babyhero.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrevo.babyhero.BabyHeroApplication;
import com.solrevo.babyhero.R;
import com.solrevo.babyhero.bean.SleepDataBean;
import com.solrevo.babyhero.bean.SleepStatusBean;
import com.solrevo.babyhero.bean.SleepTimeEvent;
import com.solrevo.babyhero.ble.BabyHeroProtocol;
import com.solrevo.babyhero.db.DatabaseHelper;
import com.solrevo.babyhero.manager.SleepDataManager;
import com.solrevo.babyhero.utils.DateTimeUtils;
import com.solrevo.babyhero.utils.DensityUtils;
import com.solrevo.babyhero.utils.ParseSleepSportData;
import com.solrevo.babyhero.utils.ScreenUtils;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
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

/**
 * Function: 睡眠分析
 */

public class SleepTimeActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Stored sleep dates, refilled from SleepDataManager on each SleepTimeEvent; onEvent treats
	 * the last entry as the most recent one.
	 */
	private List<Long> dateList = new ArrayList<Long>();
	/**
	 * Index into dateList of the day on screen; the arrows move it by one and showData hides the
	 * arrow at each end, so it stays inside the list.
	 */
	private int showDate;
	private ImageView ivPrevious;
	private ImageView ivNext;
	private TextView tvData;
	private TextView tvDataTime;
	private TextView tvNoData;
	private TextView tvToast;
	private RelativeLayout rlBottom;
	private BarChart bc_timeChart;
	private LinearLayout chartParent;
	private ImageView ivHeadBg;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sleeptime);
		// initView and initData both use the views that findView looks up, so this order must
		// hold.
		initWindow();
		findView();
		initView();
		initData();
	}

	/**
	 * 界面初始化
	 */
	private void findView() {
		ivNext = (ImageView) findViewById(R.id.bottom_next);
		tvDataTime = (TextView) findViewById(R.id.bottom_time);
		tvToast = (TextView) findViewById(R.id.sleeptime_toast);
		tvNoData = (TextView) findViewById(R.id.sleeptime_nodata);
		bc_timeChart = (BarChart) findViewById(R.id.bc_timeChart);
		tvData = (TextView) findViewById(R.id.head_sleeptime_data);
		ivHeadBg = (ImageView) findViewById(R.id.head_sleeptime_bg);
		ivPrevious = (ImageView) findViewById(R.id.bottom_previous);
		chartParent = (LinearLayout) findViewById(R.id.chart_parent);
		rlBottom = (RelativeLayout) findViewById(R.id.sleeptime_bottom);
	}
	/**
	 * 根据手机类型设置参数
	 */
	private void initView() {
		//设置背景
		bgCenter(ivHeadBg);
		//根据类型设置bottom距离底部距离
		RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) rlBottom.getLayoutParams();
		if (ScreenUtils.checkDeviceHasNavigationBar(this)) {
			// Lifts the bottom bar 62dp when the device has a navigation bar so that bar cannot
			// cover it.
			rlParams.setMargins(0, 0, 0, DensityUtils.dp2px(this, 62));
			rlBottom.setLayoutParams(rlParams);
		}
		// Starts in the empty state with chart, toast, bottom bar and header icon and unit hidden;
		// initData then hides the no-data text as well, so only the working text shows until the
		// sync event.
		checkData(View.VISIBLE, View.GONE);
		// Tapping the header figure closes the screen the same way the back button does.
		tvData.setOnClickListener(this);
		ivNext.setOnClickListener(this);
		ivPrevious.setOnClickListener(this);
		findViewById(R.id.head_sleeptime_back).setOnClickListener(this);
	}
	/**
	 * 业务初始化
	 */
	private void initData() {
		// Registered before the read command is sent, so the SleepTimeEvent answering it can reach
		// onEvent; onDestroy unregisters.
		EventBus.getDefault().register(this);
		tvData.setText(R.string.working);
		tvNoData.setVisibility(View.GONE);
		findViewById(R.id.head_sleeptime_sync).setVisibility(View.GONE);
		//初始化绘图
		initChart();
		//发送同步睡眠指令
		BabyHeroApplication.getBluetoothLeService().readOrWriteCharacteristic(BabyHeroProtocol.readSleep(),false);
	}

	/**
	 * 绘图初始化
	 */
	private void initChart() {
		bc_timeChart.setDescription("");
		bc_timeChart.setDrawBorders(false);//是否绘制图表的边框线
		bc_timeChart.setTouchEnabled(true);//设置触摸事件
		// Runs a two-second animation along X the next time the chart draws data.
		bc_timeChart.animateX(2000);

		XAxis xAxis = bc_timeChart.getXAxis();//获取方向对象
		xAxis.setEnabled(true);//是否绘制方向轴
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);//方向轴在图表的位置
		xAxis.setDrawGridLines(false);//是否绘制竖的网格线
		xAxis.setAvoidFirstLastClipping(true);//图表将避免第一个和最后一个标签条目被减掉在图表或屏幕的边缘
		xAxis.setDrawAxisLine(false);

		YAxis leftYAxis = bc_timeChart.getAxisLeft();
		leftYAxis.setDrawAxisLine(false);
		leftYAxis.setEnabled(false);//是否绘制Y轴

		YAxis rightYAxis = bc_timeChart.getAxisRight();
		rightYAxis.setEnabled(false);
		rightYAxis.setDrawAxisLine(false);

		Legend mLegend=bc_timeChart.getLegend();//设置比例图标示，就是那个一组y的value的

		mLegend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);//图示在图表中的位置
		mLegend.setXEntrySpace(0f);

		List<Integer> colors = new ArrayList<Integer>();
		colors.add(0, getResources().getColor(R.color.cal_yellow));
		colors.add(1, getResources().getColor(R.color.time_blue));
		colors.add(2, getResources().getColor(R.color.boy_blue));
		mLegend.setColors(colors);
	}

	/**
	 * 界面状态初始化
	 * @param noData 设置无数据文本状态
	 * @param isVisibility 设置其他控件状态
     */
	private void checkData(int noData, int isVisibility) {
		// Callers pass opposite values: (VISIBLE, GONE) for the empty state and (GONE, VISIBLE)
		// once a day can be shown.
		tvNoData.setVisibility(noData);
		tvToast.setVisibility(isVisibility);
		rlBottom.setVisibility(isVisibility);
		chartParent.setVisibility(isVisibility);
		findViewById(R.id.head_sleeptime_icon).setVisibility(isVisibility);
		findViewById(R.id.head_sleeptime_unit).setVisibility(isVisibility);
	}

	/**
	 * 初始化绘图数据
	 * @param yValue 输入数据
     */
	private void upateChart(Map<Integer, Integer> yValue) {
		//X轴数据
		ArrayList<String> xValue = new ArrayList<String>();
		// Builds 25 labels: hours 0 to 23 through DateTimeUtils.hToHM, then "23:59" as a closing
		// 25th label, so label index i matches hour slot i.
		for (int i = 0; i < 25; i++) {
			if (i == 24) {
				xValue.add("23:59");
			} else {
				xValue.add(DateTimeUtils.hToHM(i));
			}
		}
		//Y轴数据
		ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();
		// Every one of the 25 slots gets an entry so bar positions line up with the labels; a
		// missing hour becomes a zero-height bar. For example, yValue {22=2} gives bar 22 a height
		// of 2 and every other bar a height of 0.
		for (int i = 0; i < 25; i++) {
			if (yValue.get(i) == null) {
				BarEntry barEntry = new BarEntry(0, i);
				yVals.add(barEntry);
				continue;
			}
			// The bar height is the status value stored by getDayData, not a duration.
			BarEntry barEntry = new BarEntry(yValue.get(i), i);
			yVals.add(barEntry);
		}

		BarDataSet set = new BarDataSet(yVals,"");
		set.setDrawValues(false);
		set.setColor(getResources().getColor(R.color.time_blue));

		// setData replaces the previous day's data, and invalidate makes the chart redraw.
		BarData barData = new BarData(xValue,set);
		bc_timeChart.setData(barData);

		bc_timeChart.invalidate();
	}

	/**
	 * 获取数据并更新图表和界面
	 * @param date
     */
	private void getDayData(long date) {
		//更新时间
		SimpleDateFormat format = new SimpleDateFormat("MM月dd日");
		// SimpleDateFormat uses the default locale and time zone, so the label follows the phone's
		// settings.
		tvDataTime.setText(format.format(new Date(date)));
		ParseSleepSportData paraseSleepSportData = new ParseSleepSportData(this);
		//根据日期获取到睡眠状态列表
		List<SleepStatusBean> dataList = paraseSleepSportData.sleepStatus(date);
		//根据睡眠状态列表统计睡眠状态时长
		float[] statusList = SleepDataManager.getState(dataList);
		//绘图参数整理
		Map<Integer,Integer> yValue = new HashMap<Integer,Integer>();
		for (SleepStatusBean bean : dataList) {
			// Maps each status to an hour slot by dividing its time by 60; a time of 120 lands in
			// slot 2. When two statuses fall in the same slot, the later one in dataList
			// overwrites the earlier.
			int key = (int) Math.rint(bean.getTime() / 60);
			yValue.put(key, bean.getStatus());
		}
		//绘图
		upateChart(yValue);
		//更新统计数据
		showData(statusList);
	}

	/**
	 * Runs once sync results arrive. It reloads the date list and shows the newest date only when
	 * that date is today; otherwise the "no data" state of initView is shown again.
	 */
	public void onEvent(SleepTimeEvent sleepDataEvent) {
		checkData(View.VISIBLE, View.GONE);
		SleepDataManager sleepDataManager = new SleepDataManager(new DatabaseHelper(this));
		dateList = sleepDataManager.querySleepDate();
		if (dateList.size() > 0) {
			showDate = dateList.size() - 1;
			// Formatting the current time with DATE_FORMAT and parsing it back drops whatever the
			// format leaves out, so the result has the same form as the stored dates it is
			// compared with.
			long nowDate = DateTimeUtils.convert2long(DateTimeUtils.convert2String(System.currentTimeMillis(), DateTimeUtils.DATE_FORMAT), DateTimeUtils.DATE_FORMAT);
			// The Long from the list is unboxed, so this compares numeric values, not references.
			if (nowDate == dateList.get(showDate)) {
				checkData(View.GONE,View.VISIBLE);
				showData();
			}
		}
		findViewById(R.id.head_sleeptime_sync).setVisibility(View.GONE);

	}
	/**
	 * 展示睡眠状态统计数据
	 * @param statusList 睡眠状态统计列表
     */
	private void showData(float[] statusList) {
		// The header shows the sum of the first two totals as a float string, e.g. 3.5 and 4.0
		// show as "7.5"; the toast puts index 1 first and index 0 second.
		tvData.setText("" + (statusList[0] + statusList[1]));
		tvToast.setText(getString(R.string.sleeptime_toast, "" + statusList[1], "" + statusList[0]));
	}
	/**
	 * 展示睡眠状态统计数据
	 */
	private void showData() {
		if (dateList.size() <= 0) {
			tvNoData.setVisibility(View.VISIBLE);
			chartParent.setVisibility(View.GONE);
		} else if (dateList.size() == 1) {
			ivPrevious.setVisibility(View.GONE);
			ivNext.setVisibility(View.GONE);
			getDayData(dateList.get(0));
		} else {
			if (showDate == 0) {
				ivPrevious.setVisibility(View.GONE);
				ivNext.setVisibility(View.VISIBLE);
			} else if (showDate == dateList.size() - 1) {
				ivNext.setVisibility(View.GONE);
				ivPrevious.setVisibility(View.VISIBLE);
			} else {
				ivPrevious.setVisibility(View.VISIBLE);
				ivNext.setVisibility(View.VISIBLE);
			}
			getDayData(dateList.get(showDate));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.head_sleeptime_back:
			case R.id.head_sleeptime_data:
				resultFinish();
				break;
			case R.id.bottom_previous:
				// Reachable only while the bottom bar is visible, and showData has already hidden
				// whichever arrow would step outside dateList.
				showDate--;
				showData();
				break;
			case R.id.bottom_next:
				showDate++;
				showData();
				break;

			default:
				break;
		}
	}


	/**
	 * Writes sample rows to the database: four dates of 100 rows each, ids offset by 100 per date,
	 * time i*7, and status "0000" for the first 50 rows of each date and "0001" for the rest.
	 */
	private void getTestData() {
		SleepDataManager sleepDataManager = new SleepDataManager(new DatabaseHelper(this));
		for(int i = 0;i < 100;i++){
			SleepDataBean sleepDataBean = new SleepDataBean();
			sleepDataBean.setId(i);
			sleepDataBean.setTime(i * 7);
			sleepDataBean.setMac("02:00:00:00:00:01");
			sleepDataBean.setDate(DateTimeUtils.convert2long("2015-7-13", DateTimeUtils.DATE_FORMAT));
			if(i < 50){
				sleepDataBean.setSleepStatus("0000");
			}else{
				sleepDataBean.setSleepStatus("0001");
			}
			sleepDataManager.addSleepDataBean(sleepDataBean);
		}
		for(int i = 0;i < 100;i++){
			SleepDataBean sleepDataBean = new SleepDataBean();
			sleepDataBean.setId(i + 100);
			sleepDataBean.setTime(i * 7);
			sleepDataBean.setMac("02:00:00:00:00:01");
			sleepDataBean.setDate(DateTimeUtils.convert2long("2015-7-15", DateTimeUtils.DATE_FORMAT));
			if(i < 50){
				sleepDataBean.setSleepStatus("0000");
			}else{
				sleepDataBean.setSleepStatus("0001");
			}
			sleepDataManager.addSleepDataBean(sleepDataBean);
		}
		for(int i = 0;i < 100;i++){
			SleepDataBean sleepDataBean = new SleepDataBean();
			sleepDataBean.setId(i + 200);
			sleepDataBean.setTime(i * 7);
			sleepDataBean.setMac("02:00:00:00:00:01");
			sleepDataBean.setDate(DateTimeUtils.convert2long("2015-7-17", DateTimeUtils.DATE_FORMAT));
			if(i < 50){
				sleepDataBean.setSleepStatus("0000");
			}else{
				sleepDataBean.setSleepStatus("0001");
			}
			sleepDataManager.addSleepDataBean(sleepDataBean);
		}
		for(int i = 0;i < 100;i++){
			SleepDataBean sleepDataBean = new SleepDataBean();
			sleepDataBean.setId(i + 300);
			sleepDataBean.setTime(i * 7);
			sleepDataBean.setMac("02:00:00:00:00:01");
			sleepDataBean.setDate(DateTimeUtils.convert2long("2015-7-18", DateTimeUtils.DATE_FORMAT));
			if(i < 50){
				sleepDataBean.setSleepStatus("0000");
			}else{
				sleepDataBean.setSleepStatus("0001");
			}
			sleepDataManager.addSleepDataBean(sleepDataBean);
		}
	}

	private void resultFinish() {
		// Posts the Integer 4 on the default EventBus, which reaches any subscriber for Integer
		// events, then closes.
		EventBus.getDefault().post(4);
		finish();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// resultFinish runs after the default back handling so the 4 is posted on back as well.
		resultFinish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in initData.
		EventBus.getDefault().unregister(this);
	}
}
