/*
 * Reacts to each broadcast it is registered for by starting three services in turn: time sync
 * first, then details and package-upgrade handling.
 */
package com.eldara.elemez.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eldara.elemez.details.DetailsIntentService;
import com.eldara.elemez.installer.ElemezPackageUpgradedIntentService;
import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.time.TimeSyncService;

public class AppChangedReceiver extends BroadcastReceiver {

    private static final String TAG = "com.eldara.elemez.receivers.AppChangedReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.v(TAG, "onReceive");
        // Only the time sync start ignores the broadcast intent; the two services after it receive
        // that intent unchanged.
        TimeSyncService.start(context);
        DetailsIntentService.start(context, intent);
        ElemezPackageUpgradedIntentService.start(context, intent);
    }
}
