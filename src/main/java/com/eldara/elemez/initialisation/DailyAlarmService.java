/*
 * Runs on an IntentService worker thread once per delivered intent and starts three services in
 * order: details collection, battery statistics and time synchronisation. Only the
 * battery-statistics service receives the triggering intent, and the class keeps no state between
 * intents.
 */
package com.eldara.elemez.initialisation;

import android.app.IntentService;
import android.content.Intent;

import com.eldara.elemez.battery.BatteryStatsService;
import com.eldara.elemez.details.DetailsIntentService;
import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.time.TimeSyncService;

//daily
public class DailyAlarmService extends IntentService
{
    private static final String TAG = "com.eldara.elemez.initialisation.DailyAlarmService";

    /**
     * The name passed to IntentService labels its worker thread.
     */
    public DailyAlarmService()
    {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        Logger.v(TAG, "onHandleIntent");

        DetailsIntentService.start(this);
        BatteryStatsService.start(this, intent);
        TimeSyncService.start(this);
    }
}
