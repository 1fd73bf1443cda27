package com.eldara.elemez.utilisation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eldara.elemez.logger.Logger;

/**
 * Hands every broadcast to UsedService, which copies the intent and starts the work as a wakeful
 * service.
 */
public class UsedReceiver extends BroadcastReceiver {
    private static final String TAG = "com.eldara.elemez.utilisation.UsedReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.v(TAG, "onReceive");
        UsedService.start(context, intent);
    }
}
