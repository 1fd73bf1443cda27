package com.eldara.elemez.flash;

import android.content.Intent;

import com.eldara.elemez.server.SubmitService;
import com.eldara.elemez.storage.Store;
import com.eldara.elemez.system.Clock;
import com.eldara.elemez.system.WakefulService;

import java.util.List;

public class FlashStatsSubmitService extends WakefulService {

    private static String TAG = "com.eldara.elemez.flash.FlashStatsSubmitService";
    protected FlashStore store;
    protected Clock clock;

    public FlashStatsSubmitService() {
        super(TAG);

        this.store = new FlashStore(new Store(this));
        this.clock = new Clock();
    }

    @Override
    protected void processIntent(Intent intent) {
        long now = this.clock.currentTimeMillis();

        List<Flash> buckets = this.store.getBuckets();

        if (buckets.size() > 0) {
            SubmitService.start(this, "flash/stats", new FlashEvent(now, buckets));
            this.store.delete(buckets);
        }
    }
}
