package com.eldara.elemez.gps;

import android.content.Intent;

import com.eldara.elemez.server.SubmitService;
import com.eldara.elemez.storage.Store;
import com.eldara.elemez.system.Clock;
import com.eldara.elemez.system.WakefulService;

import java.util.List;

public class GpsSubmitService extends WakefulService {
    private static final String TAG = GpsSubmitService.class.getName();
    protected GpsStore store;
    protected Clock clock;

    public GpsSubmitService() {
        super(TAG);

        this.store = new GpsStore(new Store(this));
        this.clock = new Clock();
    }

    @Override
    protected void processIntent(Intent intent) {
        List<GpsLocation> locations = this.store.getBuckets();

        if (locations.size() > 0) {
            SubmitService.start(this, "gps/locations", new GpsEvent(this.clock.currentTimeMillis(), locations));
            this.store.delete(locations);
        }
    }
}
