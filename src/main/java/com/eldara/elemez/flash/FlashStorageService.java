package com.eldara.elemez.flash;

import android.content.Context;
import android.content.Intent;
import android.os.StatFs;

import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.storage.Store;
import com.eldara.elemez.system.Clock;
import com.eldara.elemez.system.Environment;
import com.eldara.elemez.system.WakefulService;
import com.eldara.elemez.system.WakefulServiceHelper;

public class FlashStorageService extends WakefulService {
    private static final String TAG = FlashStorageService.class.getName();
    protected FlashStore store;
    protected Clock clock;
    protected Environment environment;

    public FlashStorageService() {
        super(TAG);

        this.store = new FlashStore(new Store(this));
        this.clock = new Clock();
        this.environment = new Environment();
    }

    public static void start(Context context) {
        Logger.v(TAG, "start");

        Intent intent = new Intent();
        intent.setClass(context, FlashStorageService.class);
        WakefulServiceHelper.startWakefulService(context, intent);
    }

    @Override
    protected void processIntent(Intent intent) {
        StatFs statFs = new StatFs(this.environment.getDataDirectory().getPath());

        this.store.add(this.clock.currentTimeMillis(), statFs.getTotalBytes(), statFs.getAvailableBytes());
    }
}
