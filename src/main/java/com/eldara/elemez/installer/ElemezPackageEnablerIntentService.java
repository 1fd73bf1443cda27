/*
 * Alarm-driven wakeful service that turns this app's receivers back on if they are still disabled,
 * then cancels its own alarm once they read as enabled. start copies the incoming intent and
 * points it at this class; processIntent asks PackageController whether any receiver is disabled,
 * enables them, and checks again.
 */
package com.eldara.elemez.installer;

import android.content.Context;
import android.content.Intent;

import com.eldara.elemez.initialisation.AlarmManager;
import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.system.WakefulService;
import com.eldara.elemez.system.WakefulServiceHelper;

public class ElemezPackageEnablerIntentService extends WakefulService {

    private static final String TAG = "com.eldara.elemez.installer.ElemezPackageEnablerIntentService";

    public static void start(Context context, Intent intent) {
        Logger.v(TAG, "start");

        // The copy keeps the caller's action, data and extras, and setClass makes it explicit for
        // this service.
        Intent serviceIntent = new Intent(intent);
        serviceIntent.setClass(context, ElemezPackageEnablerIntentService.class);

        WakefulServiceHelper.startWakefulService(context, serviceIntent);
    }


    protected PackageController packageController;

    public ElemezPackageEnablerIntentService() {
        super(TAG);

        this.packageController = new PackageController(this);
    }

    protected void processIntent(Intent intent) throws Exception {
        Logger.v(TAG, "processIntent");

        if (this.packageController.disabled() == true) {
            Logger.i(TAG, "elemez is disabled");
            this.packageController.enable();
        }

        // Checked a second time because enable() logs and swallows its own failures; while still
        // disabled the alarm stays in place, so a later run retries.
        if (this.packageController.disabled() == true) {
            Logger.w(TAG, "elemez enable failed");
        } else {
            Logger.i(TAG, "elemez is enabled");
            AlarmManager.cancel(this, ElemezPackageEnablerIntentService.class);
        }
    }
}
