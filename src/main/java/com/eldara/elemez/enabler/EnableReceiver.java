/*
 * Forwards every broadcast it receives to EnableIntentService, which copies the intent and decides
 * whether to enable or disable.
 */
package com.eldara.elemez.enabler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eldara.elemez.logger.Logger;

public class EnableReceiver extends BroadcastReceiver {
    private static final String TAG = "com.eldara.elemez.enabler.EnableReceiver";

    public void onReceive(Context context, Intent intent) {
        Logger.v(TAG, "onReceive");
        EnableIntentService.start(context, intent);
    }
}
