/*
 * Forwards each broadcast it receives, with its original intent, to the boot-completed service;
 * apart from a verbose log line the receiver does no work of its own.
 */
package com.eldara.elemez.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eldara.elemez.bootCompleted.BootCompletedIntentService;
import com.eldara.elemez.logger.Logger;

public class BootCompletedReceiver extends BroadcastReceiver {

    private static final String TAG = "com.eldara.elemez.receivers.BootCompletedReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.v(TAG, "onReceive");
        BootCompletedIntentService.start(context, intent);
    }
}
