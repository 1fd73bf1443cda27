/*
 * Forwards each received broadcast, with its intent, to the scheduler for network-dependent
 * services, so the connectivity-related work is decided there rather than in this receiver.
 */
package com.eldara.elemez.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.network.NetworkServicesDependentScheduler;

public class ConnectivityStateReceiver extends BroadcastReceiver {

    private static final String TAG = "com.eldara.elemez.receivers.ConnectivityStateReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.v(TAG, "onReceive");

        NetworkServicesDependentScheduler.start(context, intent);
    }
}
