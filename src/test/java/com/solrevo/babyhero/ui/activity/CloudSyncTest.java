/*
 * Drives MainActivity and SyncDataService in Robolectric against an in-process CloudServer and
 * checks what ends up on each side: the registered baby, the bound device, uploaded sport rows
 * with their versions, and rows pulled down from the server. setUp starts a fresh server and seeds
 * the login and bind_device preferences before any activity is built, and tearDown stops the
 * server after each test. Network callbacks arrive on the main looper, so tests wait with await,
 * which keeps idling that looper. They also use logged, which looks in ShadowLog for a message
 * starting with a given text.
 */
package com.solrevo.babyhero.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppComponentFactory;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.solrevo.babyhero.bean.Baby;
import com.solrevo.babyhero.bean.SleepDataBean;
import com.solrevo.babyhero.bean.SportDataBean;
import com.solrevo.babyhero.dao.BabyHelper;
import com.solrevo.babyhero.dao.SportDao;
import com.solrevo.babyhero.db.DatabaseHelper;
import com.solrevo.babyhero.device.DeviceStore;
import com.solrevo.babyhero.host.CloudServer;
import com.solrevo.babyhero.host.Wearable;
import com.solrevo.babyhero.service.SyncDataService;
import com.solrevo.babyhero.util.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

/** The baby, the records and SyncDataService against the stand-in cloud server. */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {
    /**
     * Stored only in DeviceStore's encoding in setUp, but expected raw in server.devices and in
     * server record keys such as MAC + "_" + DAY + "_0".
     */
    private static final String MAC = "C0:FF:EE:00:00:01";
    /**
     * The date of every row made here, local or server-side; together with mac and time it forms
     * the server's record key.
     */
    private static final long DAY = 1765584000000L;
    private final Context app = RuntimeEnvironment.getApplication();
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        Wearable.phone();
        // start() returns the server itself, so the field holds the running instance that tearDown
        // stops.
        server = new CloudServer().start();
        // Written with commit, so the values are on disk before MainActivity is built; the first
        // test expects the server to receive name "Lily" and gender 1 from them.
        app.getSharedPreferences("loginSp", Context.MODE_PRIVATE).edit().putString("babyName", "Lily").putString("M", "M")
                .putString("2014-5-20", "2015-3-8").putBoolean("isLogin", true).commit();
        // The activity gets the device only from this encoded entry; startMain waits until the raw
        // MAC appears on the server.
        app.getSharedPreferences("bind_device", Context.MODE_PRIVATE).edit().putString("mac", DeviceStore.encode(MAC)).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Polls the main looper, where Retrofit delivers its callbacks, until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Ten-second limit; when it passes, the assertTrue below fails the test with "timed out"
        // instead of looping forever.
        long deadline = System.currentTimeMillis() + 10000;
        // A condition that already holds returns at once, without idling the looper.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(50);
            // Runs every task queued on the main looper, including delivered callbacks, so the
            // next check sees their effects.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static boolean logged(String text) {
        // Matches by prefix against every message ShadowLog has captured so far, not just the
        // latest one.
        return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.startsWith(text));
    }

    private MainActivity startMain() throws InterruptedException {
        // setup() takes the activity through create, start and resume, which starts its calls to
        // the server.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Returns only once the server lists the bound MAC, or fails after await's ten seconds.
        await(() -> server.devices.contains(MAC));
        return main;
    }

    private SportDataBean sport(String mac, int time, String version) {
        // Only time varies between rows here, which keeps their server keys distinct; a null or
        // "0" version marks a row the server has not versioned yet, as the tests below use it.
        SportDataBean row = new SportDataBean(mac, DAY, time, "20");
        row.setVersion(version);
        // Goes straight into the local table through the DAO, without the activity.
        DatabaseHelper.getHelper(app).getSportDao().create(row);
        return row;
    }

    /**
     * Shaped like a row as the server holds it; its _id becomes the local id after a download,
     * which is why tests look rows up with queryForId("v3") or idExists("s1").
     */
    private static JsonObject serverRow(String id, String mac) {
        JsonObject row = new JsonObject();
        row.addProperty("_id", id);
        row.addProperty("mac", mac);
        row.addProperty("date", DAY);
        row.addProperty("time", 60);
        row.addProperty("calValue", "30");
        row.addProperty("sleepStatus", "2");
        return row;
    }

    @Test
    public void babyIsRegisteredOnceKeepsItsIdAndTheDeviceIsBound() throws Exception {
        MainActivity main = startMain();
        assertTrue(PrefUtils.getBoolean(app, "mac_change", false)); // the versions are reset on the first start only
        assertEquals(1, server.babies.size());
        assertEquals("Lily", server.babies.get(0).get("name").getAsString());
        assertEquals(1, server.babies.get(0).get("gender").getAsInt());
        // The server's id must reach both the activity's field and the stored current baby.
        assertEquals("baby1", main.baby.get_id());
        assertEquals("baby1", BabyHelper.getCurrentBaby(app).get_id());

        // Emptied so the second startMain waits for a new bind instead of passing at once on the
        // old entry.
        server.devices.clear();
        MainActivity later = startMain();
        assertEquals("baby1", later.baby.get_id());
        // Still one baby: the second start used the stored id "baby1" and did not register again.
        assertEquals(1, server.babies.size());
    }

    /** A later start (mac_change already written) of a baby whose server id is known. */
    private MainActivity startKnownBaby() {
        // Marks the first start as already done, so the version reset that the first test sees on
        // a first start does not happen.
        PrefUtils.putBoolean(app, "mac_change", true);
        Baby baby = BabyHelper.createDefaultBaby(app);
        baby.set_id("baby1");
        // Saving the id locally lets MainActivity treat the baby as known to the server; callers
        // do their own waiting.
        DatabaseHelper.getHelper(app).getBabyDao().update(baby);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void newRowsAreUploadedOnlyWithAnIdAndMarkedWithTheServersVersion() throws Exception {
        // With every request failing, the start's listBabies call cannot fetch an id, so the baby
        // stays without one.
        server.failing = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> logged("listBabies"));
        server.failing = false;
        sport(MAC, 0, null);
        sport(MAC, 30, null);
        // Called while the baby has no server id; the uploadSport assertion at the end shows this
        // call never reached a failing request.
        main.uploadSportData();

        // Now that the server answers, listBabies supplies the id, and the two pending rows are
        // then uploaded.
        main.listBabies();
        // The pending rows that loadRecords returns run out only once every uploaded row has been
        // marked.
        await(() -> SportDao.loadRecords(app).isEmpty());
        assertEquals(2, server.records.get("sport").size());
        // The server gave version 1 to the row whose key ends in time 0.
        assertEquals(1, server.records.get("sport").get(MAC + "_" + DAY + "_0").get("version").getAsInt());
        for (SportDataBean row : DatabaseHelper.getHelper(app).getSportDao().queryForAll()) {
            // Parsed as a float so that both "1" and "1.0" count as version 1.
            assertEquals(1, (int) Float.parseFloat(row.getVersion()));
        }
        // uploadSport is logged when the server fails, as the last test shows, so its absence
        // means no upload call failed here.
        assertFalse(logged("uploadSport"));
    }

    @Test
    public void versionCheckAsksForTheGapAndStoresWhatTheServerReturns() throws Exception {
        // The server holds versions 1 to 4; local copies exist for 1, 2 and 4, at times 30, 60 and
        // 120, leaving 3 as the gap.
        for (int version = 1; version <= 4; version++) {
            server.put("sport", "baby1", version, serverRow("v" + version, MAC));
            if (version != 3) sport(MAC, version * 30, String.valueOf(version));
        }
        sport(MAC, 0, "0"); // not yet sent: no version of the server's

        // A server baby with id "baby1" matches the local one, so the start registers nothing.
        server.babies.add(new JsonObject());
        server.babies.get(0).addProperty("_id", "baby1");
        startKnownBaby();
        await(() -> DatabaseHelper.getHelper(app).getSportDao().idExists("v3"));
        // server.asked records each version list requested; "[3]" shows only the missing version
        // was asked for.
        assertTrue(server.asked.contains("[3]"));
        assertEquals("30", DatabaseHelper.getHelper(app).getSportDao().queryForId("v3").getCalValue());
        // Five rows: the local versions 1, 2 and 4, the unsent row, and the downloaded v3.
        assertEquals(5, DatabaseHelper.getHelper(app).getSportDao().countOf());
    }

    @Test
    public void syncDataServiceReplacesRowsWithTheServersRowsForTheMacAndKeepsThemForAnEmptyMac() throws Exception {
        // A local sport row under a different mac, with version "1".
        sport("AA:AA:AA:AA:AA:AA", 0, "1");
        DatabaseHelper.getHelper(app).getSleepDao().create(new SleepDataBean(MAC, DAY, 0, "1"));
        server.devices.add(MAC);
        server.put("sport", "baby1", 1, serverRow("s1", MAC));
        server.put("sleep", "baby1", 1, serverRow("z1", MAC));
        // A server row for a third mac; after the MAC sync the sport table must hold only s1, so
        // this row is not stored.
        server.put("sport", "baby1", 1, serverRow("other", "BB:BB:BB:BB:BB:BB"));
        // as Android creates the service that the manifest names
        assertTrue(new AppComponentFactory().instantiateService(app.getClassLoader(), SyncDataService.class.getName(), null) instanceof SyncDataService);

        // An empty syncdata_mac leaves both tables as they were, one row each.
        Robolectric.buildService(SyncDataService.class, new Intent().putExtra("syncdata_mac", "")).create().startCommand(0, 1);
        await(() -> logged("syncByMac"));
        assertEquals(1, DatabaseHelper.getHelper(app).getSportDao().countOf());
        assertEquals(1, DatabaseHelper.getHelper(app).getSleepDao().countOf());

        Robolectric.buildService(SyncDataService.class, new Intent().putExtra("syncdata_mac", MAC)).create().startCommand(0, 2);
        await(() -> DatabaseHelper.getHelper(app).getSleepDao().idExists("z1") && DatabaseHelper.getHelper(app).getSportDao().idExists("s1"));
        // The sync leaves only s1 in the sport table, and the earlier local AA row is gone too;
        // the sleep table keeps only z1, which replaces the local sleep row.
        assertEquals(1, DatabaseHelper.getHelper(app).getSportDao().countOf());
        assertEquals(1, DatabaseHelper.getHelper(app).getSleepDao().countOf());
        // "2" comes from serverRow, where the local sleep row had "1".
        assertEquals("2", DatabaseHelper.getHelper(app).getSleepDao().queryForId("z1").getSleepStatus());
    }

    @Test
    public void aServerErrorOrAServerDownLeavesTheLocalRows() throws Exception {
        // One row not yet sent and one at version 1, while the server is at version 2.
        sport(MAC, 0, null);
        sport(MAC, 30, "1");
        server.put("sport", "baby1", 2, serverRow("v2", MAC));
        server.failing = true;
        MainActivity main = startKnownBaby();
        main.uploadSportData();
        main.checkSportVersion();
        // Both calls log their names here because the server answers with errors.
        await(() -> logged("uploadSport") && logged("checkSportVersion"));
        // The unsent row is still pending and no row was removed or downloaded.
        assertEquals(1, SportDao.loadRecords(app).size());
        assertEquals(2, DatabaseHelper.getHelper(app).getSportDao().countOf());

        // With the server stopped, the sync cannot connect at all; it still logs syncByMac and
        // keeps both rows.
        server.stop();
        Robolectric.buildService(SyncDataService.class, new Intent().putExtra("syncdata_mac", MAC)).create().startCommand(0, 1);
        await(() -> logged("syncByMac"));
        assertEquals(2, DatabaseHelper.getHelper(app).getSportDao().countOf());
        // Restarted so that tearDown has a running server to stop.
        server.start();
    }
}
