/*
 * Runs the boot-time work as a wakeful service. start copies the incoming intent, keeping its
 * action and extras, and points it at this class before handing it to WakefulServiceHelper.
 * processIntent then runs fixed steps in order: logger setup, re-enabling the package through
 * PackageController, clearing upgrade-check preferences, flagging traffic totals as rebooted,
 * resetting the time shift, sending a reboot event and starting follow-on services. The reboot
 * event and the data services run only when a Token exists.
 */
package com.eldara.elemez.bootCompleted;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.eldara.elemez.configuration.ConfigurationFileObserverService;
import com.eldara.elemez.details.DetailsIntentService;
import com.eldara.elemez.events.Event;
import com.eldara.elemez.extension.ExtensionManager;
import com.eldara.elemez.initialisation.AlarmManager;
import com.eldara.elemez.installer.ElemezPackageEnablerIntentService;
import com.eldara.elemez.installer.PackageController;
import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.preferences.Token;
import com.eldara.elemez.preferences.UpgradeSharedPreferences;
import com.eldara.elemez.server.SubmitService;
import com.eldara.elemez.system.WakefulService;
import com.eldara.elemez.system.WakefulServiceHelper;
import com.eldara.elemez.time.TimeShift;
import com.eldara.elemez.traffic.Totals;
import com.eldara.elemez.traffic.TrafficService;
import com.eldara.elemez.utilisation.UsageService;

public class BootCompletedIntentService extends WakefulService {
    private static final String TAG = "com.eldara.elemez.BootCompleted.BootCompletedIntentService";

    protected Token token;
    protected PackageController packageController;

    public BootCompletedIntentService() {
        super(TAG);
        this.token = new Token(this);
        this.packageController = new PackageController(this);
    }

    public static void start(Context context, Intent intent) {
        Logger.v(TAG, "start");

        Intent serviceIntent = new Intent(intent);
        serviceIntent.setClass(context, BootCompletedIntentService.class);

        WakefulServiceHelper.startWakefulService(context, serviceIntent);
    }

    /**
     * An exception from any step, such as NameNotFoundException from enableElemez, ends the
     * sequence there, so the later steps do not run for this intent.
     */
    protected void processIntent(final Intent intent) throws Exception {
        Logger.v(TAG, "processIntent");
        initialiseLogger();
        enableElemez();
        resetUpgradeCheck();
        resetTrafficData();
        resetTimeShift();
        sendRebootEvent();
        startServices(intent);
    }

    /**
     * disabled() is checked again after enable() rather than trusting the call; a retry alarm is
     * scheduled only if the package is still disabled.
     */
    private void enableElemez() throws PackageManager.NameNotFoundException {
        if (this.packageController.disabled()) {
            Logger.i(TAG, "elemez is disabled, enableElemez");
            this.packageController.enable();
        }
        if (this.packageController.disabled()) {
            Logger.w(TAG, "elemez is disabled, failed to enable it");
            scheduleElemezPackageEnabler();
        }
    }

    private void initialiseLogger() {
        Logger.initialise();
    }

    private void resetUpgradeCheck() {
        UpgradeSharedPreferences preferences = new UpgradeSharedPreferences(this, "LastUpdated");
        preferences.clear();
    }

    private void resetTrafficData() {
        Totals totals = new Totals(this);
        // The flag is set before save so that the stored totals carry it.
        totals.flagRebooted();
        totals.save();
    }

    private void resetTimeShift() {
        TimeShift timeShift = new TimeShift(this);
        timeShift.reset();
    }

    private void sendRebootEvent() {
        // The event is stamped with wall-clock milliseconds and is submitted only when a token
        // exists.
        if (this.token.exists()) {
            Event event = new Event(System.currentTimeMillis());
            SubmitService.start(this, "citizen/rebooted", event);
        }
    }

    private void startServices(Intent intent) {
        // The configuration file observer starts on every boot. Extension setup and the three data
        // services that receive the boot intent need a token, and ExtensionManager is initialised
        // before them.
        ConfigurationFileObserverService.start(this, intent);
        if (this.token.exists()) {
            ExtensionManager.initialise(this);
            DetailsIntentService.start(this, intent);
            TrafficService.start(this, intent);
            UsageService.start(this, intent);
        }
    }

    private void scheduleElemezPackageEnabler() {
        // 1000 * 60 * 3 = 180000 ms. The value is passed on its own and also as an offset from
        // SystemClock.elapsedRealtime(), the clock counted from boot.
        long threeMin = 1000 * 60 * 3;
        AlarmManager.create(this, ElemezPackageEnablerIntentService.class, threeMin, SystemClock.elapsedRealtime() + threeMin);
    }
}
