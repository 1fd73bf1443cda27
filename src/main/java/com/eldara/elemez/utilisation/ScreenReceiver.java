package com.eldara.elemez.utilisation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eldara.elemez.logger.Logger;

/**
 * Registered by UsageService for screen on and off; passes the new state on as the screen_on extra.
 */
public class ScreenReceiver extends BroadcastReceiver {
    private static final String TAG = "com.eldara.elemez.utilisation.ScreenReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.v(TAG, "onReceive " + intent.getAction());
        Intent serviceIntent = new Intent();
        serviceIntent.putExtra("screen_on", Intent.ACTION_SCREEN_ON.equals(intent.getAction()));
        UsageService.start(context, serviceIntent);
    }
}
