/*
 * Turns one day's stored sleep and sport samples into totals and sleep-chart data. Each instance
 * method builds a DAO on the shared DatabaseHelper, loads the samples for the given date and
 * reduces them. For the chart, sleepStatus clears the static posList, lets findPosition fill it
 * with segment ends, then passes each segment through parseSleepData and changeStatus and gives
 * each resulting status a time. Because posList is static, all instances and calls share it.
 */
package com.solrevo.babyhero.util;

import android.content.Context;

import com.solrevo.babyhero.R;
import com.solrevo.babyhero.bean.SleepDataBean;
import com.solrevo.babyhero.bean.SleepStatusBean;
import com.solrevo.babyhero.bean.SportDataBean;
import com.solrevo.babyhero.dao.SleepDao;
import com.solrevo.babyhero.dao.SportDao;
import com.solrevo.babyhero.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class ActivityFormatter {

	/**
	 * Created in the constructor; every DAO built in this class uses it.
	 */
	protected DatabaseHelper databaseHelper;

	private Context mContext;

	public ActivityFormatter(Context context) {
		this.mContext = context;
		databaseHelper = new DatabaseHelper(mContext);
	}

	/**
	 * 通过睡眠数据计算睡眠的总时长
	 * 
	 * @param date
	 *            date
	 * @return int Sleeptime
	 */
	public int getTotalSleepTime(long date) {
		int totalTime = 0;
		SleepDao sleepDao = new SleepDao(databaseHelper);
		List<SleepDataBean> list = sleepDao.getSleepData(date);
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getSleepStatus().equals("0001")) {
				totalTime = totalTime + 1;
			}
		}
		// Each "0001" sample counts as one 7-unit step, so ten such samples give 70.
		return totalTime * 7;
	}

	/**
	 * 通过传感器数据计算出日活动量
	 */
	public int getTotalSport(long date) {
		int totalCal = 0;

		SportDao sportDao = new SportDao(databaseHelper);
		List<SportDataBean> list = sportDao.getSportData(date);
		for (int i = 0; i < list.size(); i++) {
			// calValue is hex: "20" is 32, and 32 * 64 - 1200 = 848 adds (int) sqrt(848) = 29,
			// while "10" gives 1024 - 1200 < 0 and adds nothing.
			if ((Integer.parseInt(list.get(i).getCalValue(), 16) * 64 - 1200) >= 0) {
				totalCal += (int) Math.sqrt(Integer.parseInt(list.get(i).getCalValue(), 16) * 64 - 1200);
			}
		}
		return totalCal;
	}

	/***
	 * 根据测量的总的卡路里值来来判断出运动的等级
	 * 
	 * @return
	 */
	public static String getSportLv(Context context, int totalCal) {
		String sportLv;
		// Bands are 50 wide; 200 and above, and any negative total, fall through to sport_lv5.
		if (totalCal >= 0 && totalCal < 50) {
			sportLv = context.getString(R.string.sport_lv1);
		} else if (totalCal >= 50 && totalCal < 100) {
			sportLv = context.getString(R.string.sport_lv2);
		} else if (totalCal >= 100 && totalCal < 150) {
			sportLv = context.getString(R.string.sport_lv3);
		} else if (totalCal >= 150 && totalCal < 200) {
			sportLv = context.getString(R.string.sport_lv4);
		} else {
			sportLv = context.getString(R.string.sport_lv5);
		}
		return sportLv;
	}

	/**
	 * Holds the last index of each run of consecutive sleep samples, in ascending order;
	 * findPosition appends to it and sleepStatus clears it before each use.
	 */
	static List<Integer> posList = new ArrayList<Integer>();

	/**
	 * 递归方法获取 被切割点的位置
	 * 
	 * @param pos
	 * @param sleepbeans
	 * @return
	 */
	public static List<Integer> findPosition(int pos,
			List<SleepDataBean> sleepbeans) {

		// The last index always closes the final segment.
		if (pos == (sleepbeans.size() - 1)) {
			posList.add(pos);
		} else {
			// Samples are consecutive when their times differ by exactly 7, so times 0, 7, 14, 30,
			// 37 record positions 2 and 4.
			if ((sleepbeans.get(pos).getTime() + 7) != sleepbeans
					.get(pos + 1).getTime()) {
				posList.add(pos);
			}
			// Recursion uses one stack frame per element from pos to the end.
			findPosition(pos + 1, sleepbeans);
		}
		// The result is left in posList; sleepStatus ignores this return value.
		return null;
	}

	/**
	 * 计算睡眠表格的状态数据，按切割点把睡眠数据分段，每段解析成状态后生成表格数据
	 * 
	 * @param date
	 * 
	 * @return
	 */
	public List<SleepStatusBean> sleepStatus(long date) {
		posList.clear();// 每次都要手动清空所有数据

		List<SleepStatusBean> sleepStatusBeanList = new ArrayList<SleepStatusBean>();
		SleepDao sleepDao = new SleepDao(databaseHelper);
		List<SleepDataBean> list = sleepDao.getSleepData(date);
		// An empty day records no positions, so the result list is empty.
		if (list.size() > 0) {
			findPosition(0, list);
		}
		for (int i = 0; i < posList.size(); i++) {
			if (i == 0) {
				// A cut point is the last index of its segment; subList's end is exclusive, hence + 1.
				List<SleepDataBean> partList = list.subList(0, posList.get(i) + 1);
				int[] statuses=changeStatus(parseSleepData(partList));
				for (int j = 0; j < statuses.length; j++) {
					SleepStatusBean sleepStatusBean = new SleepStatusBean();
					// Here i is 0, so the segment starts at the first sample; each status covers
					// four 7-unit samples, hence 28 apart.
					sleepStatusBean.setTime(list.get(i).getTime() + (j * 28));
					sleepStatusBean.setStatus(statuses[j]);
					sleepStatusBeanList.add(sleepStatusBean);
				}
			} else {
				List<SleepDataBean> partList = list.subList(
						posList.get(i - 1) + 1, posList.get(i) + 1);
				int[] statuses=changeStatus(parseSleepData(partList));
				for (int j = 0; j < statuses.length; j++) {
					SleepStatusBean sleepStatusBean = new SleepStatusBean();
					// A later segment starts just after the previous cut, so a segment whose first
					// sample is at time 30 yields statuses at 30, 58, 86.
					sleepStatusBean.setTime(list.get(posList.get(i - 1) + 1).getTime()
							+ (j * 28));
					sleepStatusBean.setStatus(statuses[j]);
					sleepStatusBeanList.add(sleepStatusBean);
				}
			}
		}
		return sleepStatusBeanList;
	}
	
	/**
	 * 连续7个状态为2的表格数据改为-1
	 * @param array
	 * @return
	 */
	private int[] changeStatus(int[] array) {
		// Holds the last seven values as enqueued; array[i] is offered before it can be
		// overwritten, so the -1 writes never change later checks.
		Queue<Integer> sleep = new LinkedList<Integer>();

		for (int i = 0; i < array.length; i++) {
			// Until seven values are queued nothing is checked, so arrays of seven or fewer
			// entries come back unchanged.
			if (sleep.size() < 7) {
				sleep.offer(array[i]);// 这里存储数组里面前7个数
			} else {
				int leadingTwos = 0;
				Iterator<Integer> ite = sleep.iterator();
				// Counts only the leading 2s, so leadingTwos reaches 7 only when the whole window is 2.
				while (ite.hasNext() && ite.next().intValue() == 2) {
					leadingTwos++;
				}
				// At this point the window covers array[i-7..i-1]; it is checked before it slides
				// forward.
				if (leadingTwos == 7) {
					for (int y = 1; y <= 7; y++) {
						array[i - y] = -1;
					}
				}
				sleep.poll();// 这个前面的一个数返回
				sleep.offer(array[i]);// 这里把后面的一个数加进去
				// The window ending at the last element exists only after the final slide, so it
				// is checked here; eight 2s become eight -1s.
				if (i == (array.length - 1)) {
						int count = 0;
						Iterator<Integer> iterator = sleep.iterator();
						while (iterator.hasNext() && iterator.next().intValue() == 2) {
							count++;
						}
						if (count == 7) {
							for (int i2 = 0; i2 < 7; i2++) {
								array[i - i2] = -1;
							}
						}
				}
			}
		}
		return array;
	}
	

	/**
	 * 将查询出来的睡眠数据按4个一组合并成状态
	 * 
	 * @param list
	 * @return
	 */
	public static int[] parseSleepData(List<SleepDataBean> list) {
		int[] results;
		// Under three samples give a single -1; exactly three give one status from their sum.
		if (list.size() < 4) {
			if (list.size() < 3) {
				results = new int[] { -1 };
			}else{
				int sum = 0;
				for (int i = 0; i < list.size(); i++) {
					sum = sum + Integer.parseInt(list.get(i).getSleepStatus(), 16);
				}
				if (sum == 3) {
					results = new int[] { 2 };
				}else if(sum != 0){
					results = new int[] { 1 };
				}else {
					results = new int[] { 0 };
				}
			}
		} else {
			int[] a = new int[list.size()];
			for (int i = 0; i < list.size(); i++) {
				// Statuses are hex strings; each becomes one int.
				a[i] = Integer.parseInt(list.get(i).getSleepStatus(), 16);
			}
			// With three samples left over, they form one extra status, judged like the
			// three-sample case.
			if (a.length % 4 == 3) {
				int[] b = new int[a.length / 4 + 1];
				results = new int[a.length / 4 + 1];
				for (int i = 0; i < a.length / 4; i++) {
					b[i] += a[i * 4] + a[i * 4 + 1] + a[i * 4 + 2]
							+ a[i * 4 + 3];
					if (b[i] >= 4) {
						results[i] = 2;
					}else if(1 <= b[i] && b[i] <= 3){
						results[i] = 1;
					}else {
						results[i] = 0;
					}
				}
				b[a.length / 4] += a[a.length - 2] + a[a.length - 3]
						+ a[a.length - 1];
				if (b[a.length / 4] == 3) {
					results[a.length / 4] = 2;
				}else if (b[a.length / 4] == 0) {
					results[a.length / 4] = 0;
				}else {
					results[a.length / 4] = 1;
				}
			} else if (a.length % 4 == 0) {
				int[] b = new int[a.length / 4];
				results = new int[a.length / 4];
				for (int i = 0; i < a.length / 4; i++) {
					b[i] += a[i * 4] + a[i * 4 + 1] + a[i * 4 + 2]
							+ a[i * 4 + 3];
					// In this case a group summing to 1 maps to 0, not 1.
					if (b[i] == 4) {
						results[i] = 2;
					}else if(1 < b[i] && b[i] <= 3){
						results[i] = 1;
					}else{
						results[i] = 0;
					}
				}
			} else {
				// With one or two samples left over, no extra status is made; the leftovers join
				// the last group's sum, which is then re-judged.
				int[] b = new int[a.length / 4];
				results = new int[a.length / 4];
				for (int i = 0; i < a.length / 4; i++) {
					b[i] += a[i * 4] + a[i * 4 + 1] + a[i * 4 + 2]
							+ a[i * 4 + 3];
					if (b[i] >= 3 ) {
						results[i] =2; 
					}else if(1 <= b[i] && b[i] < 3){
						results[i] = 1;
					}else{
						results[i] = 0;
					}
				}
				if (a.length % 4 == 1) {
					// For five samples 0, 1, 1, 0, 1 the group sum is 2, plus 1 gives 3, which
					// maps to 1.
					b[a.length / 4 - 1] += a[a.length - 1];
					if (b[a.length / 4 - 1] >= 4) {
						results[a.length / 4 - 1] = 2;
					}else if(1 < b[a.length / 4 - 1] && b[a.length / 4 - 1] < 4){
						results[a.length / 4 - 1] = 1;
					}else {
						results[a.length / 4 - 1] = 0;

					}
				} else {
					b[a.length / 4 - 1] += a[a.length - 1] + a[a.length - 2];
					if (b[a.length / 4 - 1] >= 5) {
						results[a.length / 4 - 1] = 2;
					}else if(1 < b[a.length / 4 - 1] && b[a.length / 4-1] < 5){
						results[a.length / 4 - 1] = 1;
					}else{
						results[a.length / 4 - 1] = 0;
					}
				}
			}
		}
		return results;
	}

}
