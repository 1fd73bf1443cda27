/*
 * Samples the current battery level and status through BatteryManager and appends the reading as a
 * new row in the battery table through BatteryStore. BatteryStatsService later reads and prunes
 * these rows. start rebuilds the intent from the action alone and targets it at this service.
 */
package com.eldara.elemez.battery;

import android.content.Context;
import android.content.Intent;

import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.storage.Store;
import com.eldara.elemez.system.Clock;
import com.eldara.elemez.system.WakefulService;
import com.eldara.elemez.system.WakefulServiceHelper;

/**
 *
 * BatteryLevelService saves battery level information to the device for processing and submission on other services
 *
 */
public class BatteryLevelService extends WakefulService {

    private static final String TAG = BatteryLevelService.class.getName();
    protected BatteryManager batteryManager = new BatteryManager(new Clock());
    protected BatteryStore batteryStore = new BatteryStore(new Store(this));


    public BatteryLevelService() {
        super(TAG);
    }

    /**
     * start()
     * Starts a wakeful service that saves the battery level to the device
     *
     * @param context
     * @param intent
     */
    public static void start(Context context, Intent intent) {
        Logger.v(TAG, "start");
        Intent batteryIntent = new Intent(intent.getAction());
        batteryIntent.setClass(context, BatteryLevelService.class);

        WakefulServiceHelper.startWakefulService(context, batteryIntent);
    }

    @Override
    protected void processIntent(Intent intent) throws Exception {

        // Any exception from BatteryManager or the store leaves processIntent, which declares
        // throws Exception.
        BatteryLevel level = batteryManager.getLevel(this);
        // Every call adds a row, even when an identical reading is already stored, because the
        // battery table has no key.
        batteryStore.addBatteryLevel(level);
    }

}
