package com.eldara.elemez.battery;

import static android.os.BatteryManager.BATTERY_PLUGGED_AC;
import static android.os.BatteryManager.BATTERY_PLUGGED_USB;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;

import com.eldara.elemez.ElemezTest;
import com.eldara.elemez.configuration.ConfigurationAlarmSchedulerService;
import com.eldara.elemez.preferences.PreferencesRepository;
import com.eldara.elemez.storage.Store;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

// instrumented, so the app's System.currentTimeMillis follows the simulated clock
@Config(instrumentedPackages = "com.eldara.elemez.")
public class BatteryTest extends ElemezTest {

    /**
     * One hour in milliseconds, the time unit the BatteryLevel values here use.
     */
    private static final long HOUR = 3600000;
    /**
     * These are the BatteryManager status codes: 2 is charging and 3 is discharging.
     */
    private static final int CHARGING = 2;
    private static final int DISCHARGING = 3;

    @Before
    public void clock() {
        SystemClock.setCurrentTimeMillis(1714557600000L);
    }

    @Test
    public void samplesGiveDailyDischargeStatsAndOldRowsArePruned() throws Exception {
        register();
        device.battery(80, CHARGING, BATTERY_PLUGGED_AC);
        run(BatteryLevelService.class);
        // Moving 49 hours on makes the first sample the old one; only the two later samples are
        // expected to remain in the store.
        ShadowSystemClock.advanceBy(Duration.ofHours(49));
        device.battery(90, DISCHARGING, 0);
        run(BatteryLevelService.class);
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        device.battery(80, DISCHARGING, 0);
        run(BatteryLevelService.class);
        run(BatteryStatsService.class);

        // The two discharging samples an hour apart drop from 90 to 80, giving 10 per hour.
        assertEquals(10.0, received("battery/stats").get(0).get("discharge").getAsDouble(), 0);
        assertEquals(2, new BatteryStore(new Store(context)).getBatteryLevels(100).size());
    }

    @Test
    public void averageDischargeCountsOnlyDropsWhileDischarging() {
        // a comma for the decimal separator
        Locale.setDefault(Locale.GERMANY);
        BatteryStatsService service = new BatteryStatsService();
        // A single sample gives no rate, so the result is null.
        assertNull(service.getAverageDischargePerHour(levels(new BatteryLevel(0, 50, DISCHARGING))));
        BatteryStats stats = service.getAverageDischargePerHour(levels(new BatteryLevel(5 * HOUR, 95, DISCHARGING),
                new BatteryLevel(4 * HOUR, 96, DISCHARGING), new BatteryLevel(3 * HOUR, 95, CHARGING),
                new BatteryLevel(2 * HOUR, 90, DISCHARGING), new BatteryLevel(0, 100, DISCHARGING)));
        // 3.67 is 11 / 3: the 10 lost over hours 0 to 2 plus the 1 lost over hours 4 to 5. The
        // charging step at hour 3 and the rise from 95 to 96 while discharging are left out.
        assertEquals(3.67, stats.getDischarge(), 0);
        // The result is stamped with the time of the latest sample.
        assertEquals(5 * HOUR, stats.getUtc());
    }

    @Test
    public void powerConnectedAndDisconnectedReportCharging() throws Exception {
        register();
        device.battery(59, CHARGING, BATTERY_PLUGGED_USB);
        broadcast(Intent.ACTION_POWER_CONNECTED);
        device.battery(53, DISCHARGING, 0);
        broadcast(Intent.ACTION_POWER_DISCONNECTED);

        JsonObject on = received("battery/charging/on").get(0);
        // USB comes from BATTERY_PLUGGED_USB, which was set on the device before power connected.
        assertEquals("USB", on.get("source").getAsString());
        assertEquals(59, on.get("level").getAsInt());
        assertEquals(53, received("battery/charging/off").get(0).get("level").getAsInt());
    }

    @Test
    public void aFullChargeReportsACycle() throws Exception {
        register();
        // Going from 0 while charging to 100 at disconnect gains a full hundred, which is one
        // cycle.
        device.battery(0, CHARGING, BATTERY_PLUGGED_AC);
        broadcast(Intent.ACTION_POWER_CONNECTED);
        device.battery(100, DISCHARGING, 0);
        broadcast(Intent.ACTION_POWER_DISCONNECTED);

        assertEquals(1, received("battery/cycle/count/changed").get(0).get("increment").getAsInt());
    }

    @Test
    public void aCycleIsEachHundredOfChargeGained() throws Exception {
        register();
        // The checker is taken from a newly created service, so its state starts fresh for this
        // test.
        BatteryCycleCountService.Checker checker = Robolectric.buildService(BatteryCycleCountService.class).create().get().checker;
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // With a boot intent, the level's status alone decides whether it counts as charging.
        assertTrue(checker.isCharging(boot, new BatteryLevel(0, 50, CHARGING)));
        assertFalse(checker.isCharging(boot, new BatteryLevel(0, 50, DISCHARGING)));
        // charging, level: the first sets the baseline, a fall while charging counts against
        int[][] steps = {{0, 50}, {1, 20}, {1, 60}, {0, 90}, {1, 10}, {0, 100}, {1, 50}, {0, 40}, {1, 0}, {0, 90}};
        for (int[] step : steps) {
            checker.updateState(step[0] == 1, step[1]);
            checker.sendCycleChangesToServerIfThresholdCrossed();
        }
        device.settle();

        assertEquals(2, received("battery/cycle/count/changed").size());
        assertEquals(40, new PreferencesRepository(context).getLong(checker.RUNNING_TOTAL, 0));
    }

    @Test
    public void batteryLowReportsTheLevel() throws Exception {
        register();
        device.battery(15, DISCHARGING, 0);
        broadcast(Intent.ACTION_BATTERY_LOW);

        assertEquals(15, received("battery/low").get(0).get("level").getAsInt());
    }

    @Test
    public void snapshotsAreSubmittedByTheAlarmSetFromProperties() throws Exception {
        // 7200000 ms is two hours, the interval the scheduled alarm is expected to use.
        properties("battery-snapshot-reporting-recurring-interval=7200000");
        register();
        device.battery(70, CHARGING, BATTERY_PLUGGED_AC);
        run(BatterySnapshotService.class);
        run(ConfigurationAlarmSchedulerService.class);
        device.advance(Duration.ofSeconds(5), Duration.ofSeconds(1));
        device.battery(60, DISCHARGING, 0);
        run(BatterySnapshotService.class);
        device.advance(Duration.ofHours(2), Duration.ofMinutes(5));

        List<JsonObject> sent = received("battery/charge");
        assertEquals(2, sent.size());
        JsonObject first = sent.get(0).getAsJsonArray("buckets").get(0).getAsJsonObject();
        assertEquals(70, first.get("percentage").getAsInt());
        // BATTERY_PLUGGED_AC is 1, so plugged 1 reflects the AC state set before the first
        // snapshot.
        assertEquals(1, first.get("plugged").getAsInt());
        assertEquals(1, sent.get(1).getAsJsonArray("buckets").size());
        assertEquals(60, sent.get(1).getAsJsonArray("buckets").get(0).getAsJsonObject().get("percentage").getAsInt());
    }

    /**
     * List.of gives an immutable list, so it is copied into a mutable ArrayList.
     */
    private static ArrayList<BatteryLevel> levels(BatteryLevel... levels) {
        return new ArrayList<>(List.of(levels));
    }
}
