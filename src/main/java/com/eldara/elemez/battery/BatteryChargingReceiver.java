/*
 * Receives a broadcast and passes the same intent on to two wakeful services: one reports charger
 * connect and disconnect events, and the other tracks accumulated charge toward battery cycle
 * counts.
 */
package com.eldara.elemez.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eldara.elemez.logger.Logger;

public class BatteryChargingReceiver extends BroadcastReceiver {

    private static final String TAG = BatteryChargingReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.v(TAG, "onReceive");
        BatteryChargingService.start(context, intent);
        BatteryCycleCountService.start(context, intent);
    }
}
