package com.eldara.elemez.initialisation;

import android.app.IntentService;
import android.content.Intent;

import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.utilisation.UsageStatsSubmitService;
import com.eldara.elemez.wlan.WlanStatsSubmitService;

public class QuarterlyAlarmService extends IntentService {

    private static final String TAG = QuarterlyAlarmService.class.getName();

    public QuarterlyAlarmService()
    {
        super(QuarterlyAlarmService.TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.v(QuarterlyAlarmService.TAG, "onHandleIntent");

        WlanStatsSubmitService.start(this);
        UsageStatsSubmitService.start(this);
    }
}
