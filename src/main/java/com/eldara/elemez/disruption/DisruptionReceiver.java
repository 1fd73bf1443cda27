/*
 * Passes every received broadcast straight to DisruptionService, which does the checking and
 * submission.
 */
package com.eldara.elemez.disruption;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eldara.elemez.logger.Logger;

public class DisruptionReceiver extends BroadcastReceiver {
	public void onReceive(Context context, Intent intent) {
        Logger.v(DisruptionReceiver.class.getName(), "onReceive");

        DisruptionService.start(context, intent);
    }
}
