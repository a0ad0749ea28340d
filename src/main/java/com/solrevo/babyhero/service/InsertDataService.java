package com.solrevo.babyhero.service;

import android.app.IntentService;
import android.content.Intent;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.solrevo.babyhero.bean.SleepDataBean;
import com.solrevo.babyhero.bean.SportDataBean;
import com.solrevo.babyhero.db.DatabaseHelper;
import com.solrevo.babyhero.device.DeviceStore;

import java.util.Calendar;
import java.util.List;

/**
 * 把手环发来的运动/睡眠记录存进数据库, 存好后广播 com.solrevo.INSERT_DATA.
 * <p/>
 * 收: Intent 的 Bundle "bundle" 里的 "buffer" (Serializable, List&lt;String[]&gt;): 每个元素是一整个记录包的十六进制文本
 * (如 "AB"), 下标 8 为命令 05, 10 为键 (02 睡眠, 04 运动), 13..17 为年-2000, 月, 日, 时, 分, 18 起每个样本一个:
 * 睡眠每 15 分钟一个状态, 运动每 30 分钟一个运动量; 以及 boolean "isSleep" (true 为睡眠记录).
 * <p/>
 * 发: 广播 com.solrevo.INSERT_DATA, 字符串 "DataType" 为 insert_date_sleeptime 或 insert_date_sport.
 */
public class InsertDataService extends IntentService {

    public InsertDataService() {
        super("InsertDataService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        boolean isSleep = intent.getBooleanExtra("isSleep", false);
        // Unchecked cast. A missing "bundle" extra throws NullPointerException.
        List<String[]> records = (List<String[]>) intent.getBundleExtra("bundle").getSerializable("buffer");
        // Every record is stored under the bound MAC. With none bound, the keys start with
        // "null_".
        String mac = new DeviceStore(this).getBoundMac();
        RuntimeExceptionDao<SleepDataBean, String> sleepDao = DatabaseHelper.getHelper(this).getSleepDao();
        RuntimeExceptionDao<SportDataBean, String> sportDao = DatabaseHelper.getHelper(this).getSportDao();
        for (String[] record : records) {
            Calendar calendar = Calendar.getInstance();
            // clear() zeroes the seconds and milliseconds, so date lands exactly on midnight and
            // the keys stay stable.
            calendar.clear();
            // The month byte starts at 1, but Calendar months start at 0, hence the -1. For
            // example, bytes 0F 03 0A 16 00 give 2015-03-10 22:00.
            calendar.set(2000 + hex(record[13]), hex(record[14]) - 1, hex(record[15]), hex(record[16]), hex(record[17]));
            for (int i = 18; i < record.length; i++) {
                // Minutes since midnight. For example, 22:30 gives 22*60+30 = 1350, and the next
                // line subtracts 1350*60000 = 81,000,000 ms.
                int time = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
                // 当天零点, 跨过午夜的样本记到第二天
                long date = calendar.getTimeInMillis() - time * 60000L;
                if (isSleep) {
                    // createOrUpdate on the mac_date_time key, so a resent packet replaces the
                    // same rows.
                    sleepDao.createOrUpdate(new SleepDataBean(mac, date, time, record[i]));
                } else {
                    sportDao.createOrUpdate(new SportDataBean(mac, date, time, record[i]));
                }
                // One step per sample. Calendar rolls over to the next day past midnight.
                calendar.add(Calendar.MINUTE, isSleep ? 15 : 30);
            }
        }
        // Sent once per intent, after every packet is stored, even when the list is empty.
        sendBroadcast(new Intent("com.solrevo.INSERT_DATA").putExtra("DataType", isSleep ? "insert_date_sleeptime" : "insert_date_sport"));
    }

    /**
     * Parses one hex byte, for example "7D" to 125. Invalid text throws NumberFormatException.
     */
    private static int hex(String text) {
        return Integer.parseInt(text, 16);
    }
}
