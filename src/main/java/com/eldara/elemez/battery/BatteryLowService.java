/*
 * Reports a low battery event. When started, it reads the current percentage from BatteryManager,
 * pairs it with the wall-clock time, and passes the resulting BatteryLow to SubmitService under
 * battery/low.
 */
package com.eldara.elemez.battery;

import android.content.Context;
import android.content.Intent;

import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.server.SubmitService;
import com.eldara.elemez.system.Clock;
import com.eldara.elemez.system.WakefulService;
import com.eldara.elemez.system.WakefulServiceHelper;

public class BatteryLowService extends WakefulService {

    private static final String TAG = BatteryLowService.class.getName();
    protected BatteryManager batteryManager = new BatteryManager(new Clock());

    public BatteryLowService() {
        super(TAG);
    }

    /**
     * Unlike the other battery services, start takes no triggering intent; the intent it builds
     * names only this class and carries no action.
     */
    public static void start(Context context) {
        Logger.v(TAG, "start");
        Intent intent = new Intent(context, BatteryLowService.class);
        WakefulServiceHelper.startWakefulService(context, intent);
    }

    @Override
    protected void processIntent(Intent intent) {
        long utc = getUtc();
        byte level = getLevel(this);
        BatteryLow event = new BatteryLow(utc, level);
        SubmitService.start(this, "battery/low", event);
    }

    /**
     * Reads System.currentTimeMillis directly, not through the Clock that the other services in
     * this package use.
     */
    private long getUtc() {
        return System.currentTimeMillis();
    }

    private byte getLevel(Context ctx) {
        return batteryManager.getPercentage(ctx);
    }
}
