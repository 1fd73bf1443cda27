/*
 * Sends all stored memory readings to the server in one batch and clears them from the store.
 * processIntent reads every row and wraps the rows in a RamEvent stamped with the current time. It
 * hands that event to SubmitService under the path "ram/stats" and then deletes the rows up to the
 * newest time sent.
 */
package com.eldara.elemez.ram;

import android.content.Context;
import android.content.Intent;

import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.server.SubmitService;
import com.eldara.elemez.storage.Store;
import com.eldara.elemez.system.Clock;
import com.eldara.elemez.system.ServiceThrottle;
import com.eldara.elemez.system.WakefulService;
import com.eldara.elemez.system.WakefulServiceHelper;

public class RamSubmitService extends WakefulService {

    private static String TAG = "com.eldara.elemez.ram.RamSubmitService";
    protected RamStore store;
    protected ServiceThrottle serviceThrottle;
    protected Clock clock;
    
    public RamSubmitService() {
        super(TAG);
        
        this.store = new RamStore(new Store(this));
        this.clock = new Clock();
    }

    public static void start(Context context) {
        Logger.v(TAG, "start");
        
        Intent intent = new Intent();
        intent.setClass(context, RamSubmitService.class);
        WakefulServiceHelper.startWakefulService(context, intent);
    }

    @Override
    protected void processIntent(Intent intent) {
        long now = this.clock.currentTimeMillis();

        Ram[] buckets = this.store.getBuckets();

        // An empty store sends nothing and skips the delete.
        if (buckets.length > 0) {
            SubmitService.start(this, "ram/stats", new RamEvent(now, buckets));
            // Deletion follows the start of the submission and the event holds the readings; rows
            // added after getBuckets with later times remain for the next run.
            this.store.delete(buckets);
        }
    }


}
