/*
 * Responds to a broadcast by starting five services, each with only the context: blackout, group
 * change, storage size change, alarm scheduling and configuration.
 */
package com.eldara.elemez.configuration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eldara.elemez.groups.CheckForChangedGroupService;
import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.server.ReynaBlackoutIntentService;
import com.eldara.elemez.server.ReynaConfigurationIntentService;
import com.eldara.elemez.storage.CheckForChangedStorageSizeService;

public class ConfigurationFileChangedReceiver extends BroadcastReceiver {
    private static final String TAG = "com.eldara.elemez.configuration.ConfigurationFileChanged";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.v(TAG, "onReceive");

        ReynaBlackoutIntentService.start(context);
        CheckForChangedGroupService.start(context);
        CheckForChangedStorageSizeService.start(context);
        // This start re-registers the recurring alarms from the current file values.
        ConfigurationAlarmSchedulerService.start(context);
        ReynaConfigurationIntentService.start(context);
    }
}
