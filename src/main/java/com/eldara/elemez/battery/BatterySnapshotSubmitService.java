/*
 * Uploads all stored battery snapshots as one event and then clears them from the store.
 * processIntent reads the whole table and wraps it in a BatterySnapshotEvent stamped with the
 * current time. It passes the event to SubmitService under battery/charge and then deletes the
 * rows it sent.
 */
package com.eldara.elemez.battery;

import android.content.Context;
import android.content.Intent;

import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.server.SubmitService;
import com.eldara.elemez.storage.Store;
import com.eldara.elemez.system.Clock;
import com.eldara.elemez.system.WakefulService;
import com.eldara.elemez.system.WakefulServiceHelper;

public class BatterySnapshotSubmitService extends WakefulService {

    private static String TAG = BatterySnapshotSubmitService.class.getName();
    protected Clock clock = new Clock();
    protected BatterySnapshotStore batterySnapshotStore = new BatterySnapshotStore(new Store(this));

    public BatterySnapshotSubmitService() {
        super(TAG);
    }

    public static void start(Context ctx) {

        Logger.v(TAG, "start");
        Intent intent = new Intent();
        intent.setClass(ctx, BatterySnapshotSubmitService.class);
        WakefulServiceHelper.startWakefulService(ctx, intent);
    }


    @Override
    protected void processIntent(Intent intent) {

        long now =  clock.currentTimeMillis();

        BatterySnapshot[] buckets = batterySnapshotStore.getBuckets();

        // With no rows, nothing is submitted and delete is not called.
        if(buckets.length > 0) {

            BatterySnapshotEvent batterySnapshotEvent = new BatterySnapshotEvent(now, buckets);
            SubmitService.start(this,"battery/charge", batterySnapshotEvent);
            // Deletion follows the SubmitService.start call, and delete sorts the same array that
            // was placed in the event.
            batterySnapshotStore.delete(buckets);
        }
    }
}
