/*
 * Records one battery snapshot per run. It reads percentage and plug state from BatteryManager and
 * stores them with the current time through BatterySnapshotStore. The rows wait there until
 * BatterySnapshotSubmitService uploads and deletes them.
 */
package com.eldara.elemez.battery;

import android.content.Context;
import android.content.Intent;

import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.storage.Store;
import com.eldara.elemez.system.Clock;
import com.eldara.elemez.system.WakefulService;
import com.eldara.elemez.system.WakefulServiceHelper;

public class BatterySnapshotService extends WakefulService {

    private static final String TAG = "com.eldara.elemez.battery.BatterySnapshotService";
    protected Clock clock;
    protected BatteryManager batteryManager;
    protected BatterySnapshotStore batterySnapshotStore = new BatterySnapshotStore(new Store(this));


    {
        // clock is still null when the battery manager is created
        batteryManager = new BatteryManager(clock);
        clock = new Clock();
    }

    public BatterySnapshotService() {
        super(TAG);
    }

    public static void start(Context ctx) {

        Logger.v(TAG, "start");
        Intent intent = new Intent();
        intent.setClass(ctx, BatterySnapshotService.class);
        WakefulServiceHelper.startWakefulService(ctx, intent);

    }


    @Override
    protected void processIntent(Intent intent) throws Exception {

        byte percentage = batteryManager.getPercentage(this);
        int plugged = batteryManager.plugged(this);

        // The time is taken at the moment of storing, and utc is the table key, so a second
        // reading in the same millisecond overwrites the first.
        batterySnapshotStore.add(clock.currentTimeMillis(), percentage, plugged);
    }
}
