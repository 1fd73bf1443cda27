package com.eldara.elemez.gps;

import android.content.Context;
import android.content.Intent;

import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.server.SubmitService;
import com.eldara.elemez.storage.Store;
import com.eldara.elemez.system.Clock;
import com.eldara.elemez.system.WakefulService;
import com.eldara.elemez.system.WakefulServiceHelper;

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

    public static void start(Context context) {
        Logger.v(TAG, "start");

        Intent intent = new Intent();
        intent.setClass(context, GpsSubmitService.class);
        WakefulServiceHelper.startWakefulService(context, intent);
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
