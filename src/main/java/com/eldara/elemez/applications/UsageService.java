package com.eldara.elemez.applications;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.server.SubmitService;
import com.eldara.elemez.storage.UsageStore;
import com.eldara.elemez.system.Clock;
import com.eldara.elemez.system.WakefulService;
import com.eldara.elemez.system.WakefulServiceHelper;

import java.util.ArrayList;
import java.util.List;

public class UsageService extends WakefulService {
    private static final String TAG = UsageService.class.getName();
    protected UsageStore store;
    protected Clock clock;

    public UsageService() {
        super(TAG);

        this.store = new UsageStore(this);
        this.clock = new Clock();
    }

    public static void start(Context context) {
        Logger.v(TAG, "start");

        Intent intent = new Intent();
        intent.setClass(context, UsageService.class);
        WakefulServiceHelper.startWakefulService(context, intent);
    }

    @Override
    protected void processIntent(Intent intent) throws Exception {
        // The stored usage is stamped at its last increment, so the first run on a new UTC day
        // submits the previous day.
        Usage usage = this.store.getUsage();
        if (usage != null && this.clock.isDifferentDay(usage.getUtc(), this.clock.currentTimeMillis())) {
            SubmitService.start(this, "applications/usage", usage);
            this.store.clear();
        }

        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        PackageManager packageManager = getPackageManager();
        List<PackageInfo> packages = new ArrayList<>();
        for (ActivityManager.RunningAppProcessInfo process : activityManager.getRunningAppProcesses()) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (String packageName : process.pkgList) {
                    packages.add(packageManager.getPackageInfo(packageName, 0));
                }
            }
        }
        this.store.increment(packages);
    }
}
