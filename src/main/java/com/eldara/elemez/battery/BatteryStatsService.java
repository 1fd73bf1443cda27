/*
 * Computes an average hourly discharge rate from stored battery level readings, submits it, and
 * then prunes old readings. A ServiceThrottle with a one-day interval decides whether a run may
 * proceed. When it may, the newest 100 rows from BatteryStore are sorted oldest first, and each
 * discharging step between consecutive readings adds to running totals of level lost and time
 * elapsed. Readings older than 48 hours are then deleted, whether or not a result was submitted.
 */
package com.eldara.elemez.battery;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.server.SubmitService;
import com.eldara.elemez.storage.Store;
import com.eldara.elemez.system.Clock;
import com.eldara.elemez.system.ServiceThrottle;
import com.eldara.elemez.system.WakefulService;
import com.eldara.elemez.system.WakefulServiceHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class BatteryStatsService extends WakefulService {

    private static final String TAG = "com.eldara.elemez.battery.BatteryStatsService";
    protected Clock clock = new Clock();
    protected BatteryStore batteryStore = new BatteryStore(new Store(this));
    protected ServiceThrottle serviceThrottle = new ServiceThrottle(this, TAG, AlarmManager.INTERVAL_DAY);

    public BatteryStatsService() {
        super(TAG);
    }

    /**
     * start()
     * starts the battery stats processing
     *
     * @param context
     * @param intent
     */
    public static void start(Context context, Intent intent) {

        Logger.v(TAG, "start");

        Intent batteryIntent = new Intent(intent.getAction());
        batteryIntent.setClass(context, BatteryStatsService.class);

        WakefulServiceHelper.startWakefulService(context, batteryIntent);

    }

    @Override
    protected void processIntent(Intent intent) throws Exception {

        if (serviceThrottle.canProceedAndSetLastRun()) {

            // getBatteryLevels returns the newest rows first; the sort in
            // getAverageDischargePerHour reverses that into oldest first.
            ArrayList<BatteryLevel> all = batteryStore.getBatteryLevels(100);

            BatteryStats stats = getAverageDischargePerHour(all);

            if (stats != null) {
                SubmitService.start(this, "battery/stats",stats);

            }

            // The cutoff is 48 hours before now; BatteryStore.delete removes only rows strictly
            // older than it.
            long cutOffTime = clock.currentTimeMillis() - AlarmManager.INTERVAL_HOUR * 48;

            batteryStore.delete(cutOffTime);
        }
    }

    private double roundTwoDecimals(double d) {

        DecimalFormat twoDForm = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));

        // Formats the value with at most two decimals and parses it back; for example, 1.23456
        // becomes 1.23.
        return Double.valueOf(twoDForm.format(d));
    }


    protected BatteryStats getAverageDischargePerHour(ArrayList<BatteryLevel> levels) {

        double totalDischarge = 0;
        long totalTimeInMilliseconds = 0;

        Collections.sort(levels);

        BatteryLevel prev = null;

        for (BatteryLevel now : levels) {

            if (prev != null) {

                // Positive when the level fell between the two readings.
                double discharge = prev.getLevel() - now.getLevel();

                if (now.getStatus() == android.os.BatteryManager.BATTERY_STATUS_DISCHARGING && discharge >= 0) {

                    // Only intervals that end in a discharging reading with no rise in level
                    // count. Charging stretches and level increases are skipped, but prev still
                    // moves forward past them.
                    totalDischarge += discharge;
                    totalTimeInMilliseconds += now.getUtc() - prev.getUtc();
                }
            }

            prev = now;
        }

        BatteryStats ret;

        // When no interval qualifies, including the case of fewer than two readings, the result is
        // null and the caller submits nothing.
        if (totalTimeInMilliseconds == 0) {
            ret = null;
        }
        else
        {
            // Converts discharge per millisecond into discharge per hour. For example, 10 levels
            // over 7,200,000 ms gives 3,600,000 × 10 / 7,200,000 = 5.0 per hour.
            double avgPerHr = roundTwoDecimals(AlarmManager.INTERVAL_HOUR * totalDischarge / totalTimeInMilliseconds);

            // After the loop, prev holds the newest reading.
            ret = new BatteryStats(prev.getUtc(), avgPerHr);
        }

        return ret;
    }
}
