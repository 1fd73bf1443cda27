/*
 * Turns power connected and power disconnected broadcasts into charging on and charging off
 * reports. The static start method retargets a copy of the incoming intent at this service and
 * starts it wakefully. processIntent then takes a reading from BatteryManager and passes it to
 * SubmitService under a path chosen by the action. Any other action submits nothing.
 */
package com.eldara.elemez.battery;

import android.content.Context;
import android.content.Intent;

import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.server.SubmitService;
import com.eldara.elemez.system.Clock;
import com.eldara.elemez.system.WakefulService;
import com.eldara.elemez.system.WakefulServiceHelper;

public class BatteryChargingService extends WakefulService {

    private static final String TAG = BatteryChargingService.class.getName();
    protected BatteryManager batteryManager = new BatteryManager(new Clock());

    public BatteryChargingService() {
        super(TAG);
    }

    public static void start(Context context, Intent intent) {
        Logger.v(TAG, "start");
        // The copy keeps the extras of the broadcast as well as its action, whereas the cycle
        // count service builds a fresh intent that carries only the action.
        Intent service = new Intent(intent);
        service.setClass(context, BatteryChargingService.class);
        WakefulServiceHelper.startWakefulService(context, service);
    }

    @Override
    protected void processIntent(Intent intent) {

            if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {

                BatteryChargingOn batteryChargingOn = batteryManager.getBatteryChargingOn(this);

                SubmitService.start(this, "battery/charging/on", batteryChargingOn);

            } else if (intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)){

                BatteryChargingOff batteryChargingOff = batteryManager.getBatteryChargingOff(this);

                SubmitService.start(this, "battery/charging/off", batteryChargingOff);
            }

    }
}
