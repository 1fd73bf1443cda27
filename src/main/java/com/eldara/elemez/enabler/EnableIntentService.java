/*
 * Switches the component on or off in response to an enable broadcast. start copies the incoming
 * intent, points the copy at this service and launches it wakefully. processIntent acts only on
 * the ENABLE action and reads the enable flag. Enabling turns the receivers back on and starts
 * TokenIntentService. Disabling cancels alarms, disables receivers, stops two background services
 * and deletes app data and cache, in that order.
 */
package com.eldara.elemez.enabler;

import android.content.Context;
import android.content.Intent;

import com.eldara.elemez.configuration.ConfigurationFileObserverService;
import com.eldara.elemez.initialisation.AlarmManager;
import com.eldara.elemez.installer.PackageController;
import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.system.FileUtil;
import com.eldara.elemez.system.WakefulService;
import com.eldara.elemez.system.WakefulServiceHelper;
import com.eldara.elemez.token.TokenIntentService;
import com.eldara.elemez.utilisation.UsageService;

public class EnableIntentService extends WakefulService {
    private static final String TAG = "com.eldara.elemez.enabler.EnableIntentService";

    /**
     * Created once per service instance in the constructor and shared by enable and disable.
     */
    protected PackageController packageController;
    protected FileUtil fileUtil;

    public EnableIntentService() {
        super(TAG);

        this.packageController = new PackageController(this);
        this.fileUtil = new FileUtil();
    }

    public static void start(Context context, Intent intent) {
        Logger.v(TAG, "start");

        Intent serviceIntent = new Intent(intent);
        serviceIntent.setClass(context, EnableIntentService.class);

        WakefulServiceHelper.startWakefulService(context, serviceIntent);
    }

    @Override
    protected void processIntent(Intent intent) {
        Logger.v(TAG, "processIntent");

        if ("elemez.intent.action.ENABLE".equals(intent.getAction())) {
            // A missing enable extra counts as true, so a bare ENABLE broadcast turns the
            // component on.
            boolean enable = intent.getBooleanExtra("enable", true);
            if (enable) {
                this.enable();
            } else {
                this.disable();
            }
        }
    }

    private void disable() {
        Logger.i(TAG, "disable elemez");

        // Teardown runs alarms first, then receivers, then running services, and stored data last.
        this.cancelAllScheduledAlarms();
        Logger.v(TAG, "disable: Alarms cancelled");

        this.packageController.disable();
        Logger.v(TAG, "disable: Receivers disabled");

        this.stopBackgroundServices();

        this.deleteApplicationDataAndCache();
    }

    private void enable() {
        Logger.i(TAG, "enable elemez");

        this.packageController.enable();
        Logger.v(TAG, "enable: Receivers enabled");

        // Starts TokenIntentService with a fresh empty intent rather than passing on the ENABLE
        // intent.
        TokenIntentService.start(getApplicationContext(), new Intent());
        Logger.v(TAG, "enable: InitialisationIntentService started");
    }

    private void deleteApplicationDataAndCache() {
        Logger.v(TAG, "disable: deleteApplicationDataAndCache");

        // A false result is only logged as a warning, and disable still finishes.
        if (this.fileUtil.deleteApplicationDataAndCache(this)) {
            Logger.v(TAG, "disable: Data and cache deleted");
        } else {
            Logger.w(TAG, "disable: Data and cache not deleted");
        }
    }

    private void stopBackgroundServices() {
        Logger.v(TAG, "disable: stopBackgroundServices");

        UsageService.stop(this.getApplicationContext());
        ConfigurationFileObserverService.stop(this.getApplicationContext());
    }

    private void cancelAllScheduledAlarms() {
        Logger.v(TAG, "cancelAllScheduledAlarms");

        AlarmManager.cancelAll(getApplicationContext());
    }

}
