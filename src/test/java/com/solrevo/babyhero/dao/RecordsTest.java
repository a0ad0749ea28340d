/*
 * Checks how stored records come out of the database on Robolectric. insert builds a one-record
 * packet, starts InsertDataService with it and polls until the service's INSERT_DATA broadcast
 * appears. The other tests write rows straight through the helper's DAOs and read them back
 * through SportDao and SleepDao. All tests use the one DatabaseHelper got from the application.
 */
package com.solrevo.babyhero.dao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.solrevo.babyhero.bean.SleepDataBean;
import com.solrevo.babyhero.bean.SportDataBean;
import com.solrevo.babyhero.db.DatabaseHelper;
import com.solrevo.babyhero.device.DeviceStore;
import com.solrevo.babyhero.service.InsertDataService;
import com.solrevo.babyhero.util.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The wearable's records into rows (InsertDataService) and the DAO rules the screens and the sync rest on. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
    /**
     * Device address written into every seeded row and into the stored binding; the service test
     * expects it on the rows the service writes.
     */
    private static final String MAC = "C0:FF:EE:00:00:01";
    private final Application app = RuntimeEnvironment.getApplication();
    private final DatabaseHelper helper = DatabaseHelper.getHelper(app);
    /**
     * Midnight of the test day and of the day after, as DateUtils parses a date-only string; rows
     * are keyed by these values.
     */
    private final long day = DateUtils.parse("2025-12-13", DateUtils.DATE_FORMAT);
    private final long nextDay = DateUtils.parse("2025-12-14", DateUtils.DATE_FORMAT);

    /**
     * Writes one sport row directly, with value "20" and the given upload version, which may be
     * null.
     */
    private void sport(long date, int time, String version) {
        SportDataBean row = new SportDataBean(MAC, date, time, "20");
        row.setVersion(version);
        helper.getSportDao().create(row);
    }

    /**
     * Sends one record through the service and returns the DataType extra of the first INSERT_DATA
     * broadcast, or null if none appears within ten seconds. Each round idles the main looper so
     * posted work runs, scans the broadcasts sent so far and sleeps 50 ms.
     */
    private String insert(boolean isSleep, String... samples) throws InterruptedException {
        // 2025-12-13 (19 0C 0D) 23:00 (17 00), then one sample a byte
        List<String> packet = new ArrayList<>(Arrays.asList("AB", "00", "00", "0B", "00", "00", "00", "01", "05", "00",
                isSleep ? "02" : "04", "00", "08", "19", "0C", "0D", "17", "00"));
        packet.addAll(Arrays.asList(samples));
        ArrayList<String[]> buffer = new ArrayList<>();
        // The packet goes in as the only element of a list of hex-string arrays, stored under
        // "buffer" inside the "bundle" extra, with isSleep as its own extra.
        buffer.add(packet.toArray(new String[0]));
        Bundle bundle = new Bundle();
        bundle.putSerializable("buffer", buffer);
        Intent intent = new Intent(app, InsertDataService.class).putExtra("bundle", bundle).putExtra("isSleep", isSleep);
        // startCommand with start id 1 runs the service's start handling once.
        Robolectric.buildService(InsertDataService.class, intent).create().startCommand(0, 1);
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                if ("com.solrevo.INSERT_DATA".equals(sent.getAction())) return sent.getStringExtra("DataType");
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void insertDataServiceStoresRecordsOfTheirDayAndTimeThenBroadcasts() throws Exception {
        // The bound address is stored in encoded form before the insert; the assertions below
        // expect rows to carry it decoded.
        app.getSharedPreferences("bind_device", Context.MODE_PRIVATE).edit().putString("mac", DeviceStore.encode(MAC)).commit();
        assertEquals("insert_date_sport", insert(false, "20", "05", "40"));
        SportDao sportDao = new SportDao(helper);
        List<SportDataBean> today = sportDao.getSportData(day);
        // Sport samples lie half an hour apart from 23:00: the first two fall on the test day, the
        // second at 23 * 60 + 30 = 1410 minutes with the sample "05".
        assertEquals(2, today.size());
        assertEquals(23 * 60 + 30, today.get(1).getTime());
        assertEquals("05", today.get(1).getCalValue());
        // the third half hour is past midnight: the next day at 00:00
        assertEquals(0, sportDao.getSportData(nextDay).get(0).getTime());
        assertEquals(MAC, sportDao.getSportData(nextDay).get(0).getMac());

        shadowOf(app).clearBroadcastIntents();
        // Broadcasts are cleared first, because insert returns the first INSERT_DATA it finds and
        // would otherwise pick up the sport one again.
        assertEquals("insert_date_sleeptime", insert(true, "02", "01"));
        // Sleep samples lie a quarter hour apart, so the second one from 23:00 sits at 1395
        // minutes.
        assertEquals(23 * 60 + 15, new SleepDao(helper).getSleepData(day).get(1).getTime());
    }

    /**
     * Rows go in out of order over three days, so the test shows that getDates sorts oldest first
     * with one entry per day, and that getSportData keeps only the asked day and sorts it by time.
     */
    @Test
    public void aDayHoldsItsOwnRowsInTimeOrderAndDatesComeOldestFirst() {
        sport(nextDay, 0, null);
        sport(day, 1425, null);
        sport(day, 0, null);
        sport(day - 86400000L, 1425, null);
        SportDao dao = new SportDao(helper);
        assertEquals(Arrays.asList(day - 86400000L, day, nextDay), dao.getDates());
        List<SportDataBean> rows = dao.getSportData(day);
        assertEquals(2, rows.size());
        assertEquals(0, rows.get(0).getTime());
        assertEquals(1425, rows.get(1).getTime());
    }

    @Test
    public void sleepMinutesAreDeepThenLightQuarterHoursOfTheDay() {
        // Trace: "2", "2" and "2.0" count as three deep quarters, 45 minutes, and "1" as one light
        // quarter, 15, while "3" and "0" count for neither. So a status written with a decimal
        // point is still read as deep.
        String[] statuses = {"2", "2", "1", "3", "0", "2.0"};
        for (int i = 0; i < statuses.length; i++) {
            helper.getSleepDao().create(new SleepDataBean(MAC, day, i * 15, statuses[i]));
        }
        // A row on the next day must not leak into the test day's totals; alone it gives {0, 15}.
        helper.getSleepDao().create(new SleepDataBean(MAC, nextDay, 0, "1"));
        assertArrayEquals(new int[]{45, 15}, SleepDao.getSleepMinutes(app, day));
        assertArrayEquals(new int[]{0, 15}, SleepDao.getSleepMinutes(app, nextDay));
    }

    /**
     * Of the three rows only those with a null version or "0" come back, in the order 0 then 30;
     * "3.0" counts as uploaded.
     */
    @Test
    public void rowsNotYetUploadedHaveNoVersionOrVersionZero() {
        sport(day, 0, null);
        sport(day, 30, "0");
        sport(day, 60, "3.0");
        List<SportDataBean> rows = SportDao.loadRecords(app);
        assertEquals(2, rows.size());
        assertEquals(Arrays.asList(0, 30), Arrays.asList(rows.get(0).getTime(), rows.get(1).getTime()));
    }
}
