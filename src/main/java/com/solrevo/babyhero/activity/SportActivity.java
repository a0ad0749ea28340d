/*
 * Shows one day of activity as a smoothed line over 48 half-hour slots, with a level text and a
 * total in the header. Creation subscribes to EventBus, builds one shared SportDataManager and
 * sends the sport read command over Bluetooth. A SportEvent reloads the stored dates and shows the
 * newest one only when it is today. The arrows or their wider touch views step showDate, and
 * bottomUpdate then sets the arrows and calls getDayData. getDayData turns the stored hex values
 * into chart points and a Y maximum, draws them through updateChart and shows the day's total.
 * Back and the back button post the Integer 0 on EventBus before finishing.
 */
package com.solrevo.babyhero.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrevo.babyhero.BabyHeroApplication;
import com.solrevo.babyhero.R;
import com.solrevo.babyhero.bean.SportDataBean;
import com.solrevo.babyhero.bean.SportEvent;
import com.solrevo.babyhero.ble.BabyHeroProtocol;
import com.solrevo.babyhero.db.DatabaseHelper;
import com.solrevo.babyhero.manager.SportDataManager;
import com.solrevo.babyhero.utils.CalculateWeight4Cal;
import com.solrevo.babyhero.utils.DateTimeUtils;
import com.solrevo.babyhero.utils.DensityUtils;
import com.solrevo.babyhero.utils.ParseSleepSportData;
import com.solrevo.babyhero.utils.ScreenUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SportActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Stays null until the first SportEvent; the bottom bar is hidden until then, so its arrows
     * cannot use it earlier.
     */
    private List<Long> dateList;
    /**
     * Created once in initData and shared by getDayData and onEvent.
     */
    private SportDataManager sportDataManager;
    /**
     * Index into dateList of the day shown; bottomUpdate hides the arrow and touch view at each
     * end so the index stays in range.
     */
    private int showDate;
    private TextView tvDataLv;
    private TextView tvData;
    private TextView tvTime;
    private ImageView ivPrevious;
    private ImageView ivNext;
    private LineChart sportChat;
    private RelativeLayout rlBottom;
    private TextView tvNoData;
    private ImageView ivHeadBg;
    private View view_pre;
    private View view_next;
    CalculateWeight4Cal calculateWeight4Cal =null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport);
        initWindow();
        findView();
        // initView and initData both use the views found by findView, so this order must hold.
        initView();
        initData();
    }

    private void findView(){
        tvTime = (TextView) findViewById(R.id.bottom_time);
        ivNext = (ImageView) findViewById(R.id.bottom_next);
        tvDataLv = (TextView) findViewById(R.id.head_sport);
        tvData = (TextView) findViewById(R.id.head_sport_data);
        sportChat = (LineChart) findViewById(R.id.lc_calChart);
        ivHeadBg = (ImageView) findViewById(R.id.head_sport_bg);
        ivPrevious = (ImageView) findViewById(R.id.bottom_previous);
        rlBottom = (RelativeLayout) findViewById(R.id.sport_bottom);
        tvNoData = (TextView) findViewById(R.id.sport_nodata);
        view_pre = findViewById(R.id.view_previous);
        view_next = findViewById(R.id.view_next);
    }
    private void initView() {
        //设置背景方式
        bgCenter(ivHeadBg);
        //根据类型设置bottom距离底部距离
        RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) rlBottom.getLayoutParams();
        if(ScreenUtils.checkDeviceHasNavigationBar(this)) {
            // Lifts the bottom bar 62dp when a navigation bar is present so the bar is not
            // covered.
            rlParams.setMargins(0,0,0, DensityUtils.dp2px(SportActivity.this, 62));
            rlBottom.setLayoutParams(rlParams);
        }

        // Starts in the empty state; onEvent reveals the chart and bottom bar only when today's
        // data exists.
        rlBottom.setVisibility(View.GONE);
        sportChat.setVisibility(View.GONE);
        tvNoData.setVisibility(View.VISIBLE);
        ivNext.setOnClickListener(this);
        ivPrevious.setOnClickListener(this);
        findViewById(R.id.head_sport_back).setOnClickListener(this);
        // These views are handled in onClick exactly like the arrow images beside them.
        view_pre.setOnClickListener(this);
        view_next.setOnClickListener(this);
    }

    private void initData() {
        // Registered before the read command so the SportEvent that follows can reach onEvent;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
        sportDataManager = new SportDataManager(new DatabaseHelper(this));
        initChart();
        BabyHeroApplication.getBluetoothLeService().readOrWriteCharacteristic(BabyHeroProtocol.readSport(),false);
    }

    private void initChart(){
        sportChat.setDescription("");//数据描述，就是那个统计图的描述，默认在右下脚
        sportChat.setNoDataTextDescription("暂无数据");//没有数据时候的提示文本
        sportChat.setDrawBorders(false);
        // Touch and highlighting are off, so the chart only displays and cannot be zoomed or
        // dragged.
        sportChat.setTouchEnabled(false);//设置是否可以触碰交互
        sportChat.setHighlightEnabled(false);
        sportChat.animateXY(2000,2000);

        XAxis xAxis = sportChat.getXAxis();//获取方向对象
        xAxis.setEnabled(true);//是否绘制方向轴
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);//方向轴在图表的位置
        xAxis.setDrawGridLines(false);//是否绘制竖的网格线
        xAxis.setAxisLineWidth(3f);//方向轴宽度
        xAxis.setAxisLineColor(getResources().getColor(R.color.cal_yellow));//方向轴线条颜色

        YAxis leftYAxis = sportChat.getAxisLeft();
        // A default ceiling; getDayData sets it again for each day, to at least 4000.
        leftYAxis.setAxisMaxValue(4000);//y轴最大值
        leftYAxis.setDrawGridLines(false);//是否绘制网格线
        leftYAxis.setEnabled(false);


        YAxis rightYAxis = sportChat.getAxisRight();
        rightYAxis.setDrawGridLines(false);//是否绘制网格线
        rightYAxis.setEnabled(false);//是否绘制Y轴
    }

    private void updateChart(Map<Integer,Integer> yValue) {
        ArrayList<String> xValue = new ArrayList<String>();
        // Builds 48 half-hour labels: an even i gives the bare hour and an odd i gives hour plus
        // ":30". For example, i=4 gives "2" and i=5 gives "2:30". Label index matches the slot
        // number from getDayData.
        for (int i = 0; i < 48; i++) {
            if(i % 2 == 0){
                xValue.add("" + i / 2);
            }else{
                xValue.add((i / 2)+ ":30");
            }
        }
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        // The size check is needed because sortMapByKey returns null for an empty map and the loop
        // would throw; an empty day draws an empty set.
        if(yValue.size() != 0){
            //按时间分片顺序添加数据点
            for (Integer key : sortMapByKey(yValue).keySet()) {
                Entry entry = new Entry(yValue.get(key), key);
                yVals.add(entry);
            }
        }

        LineDataSet set1 = new LineDataSet(yVals,"运动量");
        set1.setDrawValues(false);
        set1.setDrawCircles(false);//是否绘制坐标点
        set1.setDrawCubic(true);//使用平滑曲线
        set1.setCubicIntensity(0.2f);//曲线平滑强度
        set1.setDrawFilled(true);//设置包括图表以下的区域填充颜色
        set1.setFillColor(getResources().getColor(R.color.sport_orange));//填充的颜色
        set1.setColor(getResources().getColor(R.color.sport_line));//线的颜色

        LineData data2 = new LineData(xValue, set1);
        sportChat.setData(data2);

        sportChat.invalidate();
    }


    private void getDayData(long date) {
        //更新时间
        SimpleDateFormat format = new SimpleDateFormat("MM月dd日");
        tvTime.setText(format.format(new Date(date)));
        //根据时间获取数据
        List<SportDataBean> data = sportDataManager.querySportDataBean(date,BabyHeroApplication.getMacAddress());
        Map<Integer, Integer> yValue = new HashMap<Integer, Integer>();
        int maxCal = 0;
        for(SportDataBean bean : data){
            // Turns the stored time into a half-hour slot; a time of 95 gives slot 3, which
            // updateChart labels "1:30".
            int time = bean.getTime() / 30;//接收数据转换为APP统计的时间分片
            // Parses the value as hex, then applies *64-1024. For example, "20" is 32, and
            // 32*64-1024 gives 1024; "10" gives 0. Text that is not valid hex makes parseInt throw
            // NumberFormatException.
            int calValue = Integer.parseInt(bean.getCalValue(), 16) * 64 - 1024;//接受到运动值转换为图表上显示的Y值
            // Raises anything at or below 100 to 100, so even a quiet slot shows above the
            // baseline.
            if(calValue <= 100)calValue = 100;
            // A repeated slot keeps only the last value read.
            yValue.put(time, calValue);
            if(calValue > maxCal){
                maxCal = calValue;
            }
        }
        //设置图表最大值
        if(maxCal < 4000){
            maxCal = 4000;
        }
        YAxis axis = sportChat.getAxisLeft();
        axis.setAxisMaxValue(maxCal);
        //更新图表
        updateChart(yValue);
        //统计当天总运动量
        ParseSleepSportData parseSleepSportData = new ParseSleepSportData(this);
        // The total comes from ParseSleepSportData, apart from the chart values computed above.
        int totalSport = parseSleepSportData.getTotalSport(date);
        //更新统计数据
        showData(totalSport);
    }

    public void onEvent(SportEvent sportDataEvent) {
        dateList = sportDataManager.querySportDate();
        if (dateList.size() > 0) {
            showDate = dateList.size() - 1;
            // Formatting now with DATE_FORMAT and parsing it back gives a value in the same form
            // as the stored dates, so == can match today.
            long nowDate = DateTimeUtils.convert2long(DateTimeUtils.convert2String(System.currentTimeMillis(), DateTimeUtils.DATE_FORMAT), DateTimeUtils.DATE_FORMAT);
            // Only today's data is shown; if the newest stored date is older, the empty state from
            // initView stays.
            if (nowDate == dateList.get(showDate)) {
                tvNoData.setVisibility(View.GONE);
                rlBottom.setVisibility(View.VISIBLE);
                sportChat.setVisibility(View.VISIBLE);
                bottomUpdate();
            }
        }
        findViewById(R.id.head_sport_sync).setVisibility(View.GONE);
    }

    private void showData(int totalSport) {
        // The level text is derived from the total by ParseSleepSportData.getSportLv; the number
        // goes into the sport_data_str string resource.
        tvDataLv.setText(ParseSleepSportData.getSportLv(this,totalSport));
        tvData.setText(getString(R.string.sport_data_str, "" + totalSport));
    }

    /**
     * Like the sleep screen's selector, but each arrow image is shown or hidden together with its
     * touch view. With one date all four are hidden; at index 0 only next shows, at the last index
     * only previous shows, and in between both show.
     */
    private void bottomUpdate() {
        if (dateList.size() <= 0) {
            tvNoData.setVisibility(View.VISIBLE);
            rlBottom.setVisibility(View.GONE);
            sportChat.setVisibility(View.GONE);
        } else if (dateList.size() == 1) {
            ivPrevious.setVisibility(View.GONE);
            view_pre.setVisibility(View.GONE);
            ivNext.setVisibility(View.GONE);
            view_next.setVisibility(View.GONE);
            getDayData(dateList.get(0));
        } else {
            if (showDate == 0) {
                ivPrevious.setVisibility(View.GONE);
                view_pre.setVisibility(View.GONE);
                ivNext.setVisibility(View.VISIBLE);
                view_next.setVisibility(View.VISIBLE);
            } else if (showDate == dateList.size() - 1) {
                ivNext.setVisibility(View.GONE);
                view_next.setVisibility(View.GONE);
                ivPrevious.setVisibility(View.VISIBLE);
                view_pre.setVisibility(View.VISIBLE);
            } else {
                ivPrevious.setVisibility(View.VISIBLE);
                view_pre.setVisibility(View.VISIBLE);
                ivNext.setVisibility(View.VISIBLE);
                view_next.setVisibility(View.VISIBLE);
            }
            getDayData(dateList.get(showDate));
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_sport_back:
                resultFinish();
                break;
            case R.id.bottom_previous:
            case R.id.view_previous:
                showDate--;
                bottomUpdate();
                break;
            case R.id.bottom_next:
            case R.id.view_next:
                showDate++;
                bottomUpdate();
                break;
            default:
                break;
        }
    }



    private void resultFinish() {
        // Posts the Integer 0 on the default EventBus, then closes.
        EventBus.getDefault().post(0);
        finish();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling so the 0 is posted on back too.
        resultFinish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initData.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 使用 Map按key进行排序
     * @param oriMap
     * @return
     */
    public  Map<Integer, Integer> sortMapByKey(Map<Integer, Integer> oriMap) {
        // Returns null, not an empty map, for null or empty input; updateChart checks the size
        // before calling.
        if (oriMap == null || oriMap.isEmpty()) {
            return null;
        }
        // Orders keys ascending by subtraction; for slot numbers this small the difference keeps
        // the right sign. Keys that compare equal would merge, but keys taken from a map are
        // already distinct.
        Map<Integer, Integer> sortedMap = new TreeMap<Integer, Integer>(new Comparator<Integer>() {
            public int compare(Integer key1, Integer key2) {
                int intKey1 = 0, intKey2 = 0;
                try {
                    intKey1 = key1;
                    intKey2 = key2;
                } catch (Exception e) {
                    intKey1 = 0;
                }
                return (intKey1 -intKey2);
            }
        });
        sortedMap.putAll(oriMap);
        return sortedMap;
    }
}
