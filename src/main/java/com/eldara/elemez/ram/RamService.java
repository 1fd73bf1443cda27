/*
 * Takes a single memory reading each time it is started and stores it. start launches the service
 * through the wakeful helper. processIntent reads the system's total and available memory and
 * saves them keyed by the current clock time.
 */
package com.eldara.elemez.ram;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.storage.Store;
import com.eldara.elemez.system.Clock;
import com.eldara.elemez.system.WakefulService;
import com.eldara.elemez.system.WakefulServiceHelper;

public class RamService extends WakefulService {
    private static final String TAG = "com.eldara.elemez.ram.RamStorageService";
    protected RamStore store;
    protected Clock clock;

    public RamService() {
        super(TAG);
        
        this.store = new RamStore(new Store(this));
        this.clock = new Clock();
    }

    public static void start(Context context) {
        Logger.v(TAG, "start");
        
        Intent intent = new Intent();
        intent.setClass(context, RamService.class);
        WakefulServiceHelper.startWakefulService(context, intent);
    }

    /**
     * TargetApi only suppresses the lint API check; MemoryInfo.totalMem was added in API 16.
     */
    @Override @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void processIntent(Intent intent) {
        ActivityManager activityManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        // The time comes from the protected Clock field; two readings in the same millisecond
        // share one row.
        this.store.add(this.clock.currentTimeMillis(), memoryInfo.totalMem, memoryInfo.availMem);
    }
}
