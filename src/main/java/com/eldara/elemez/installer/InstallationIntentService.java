/*
 * Supplies the InstallationIntentServiceBase hooks for this app's own package under the
 * "DownloadRequest" key. preInstall cancels every alarm, schedules a fallback enabler alarm, and
 * disables the app's receivers. postInstall enables the receivers again and starts
 * InitialisationIntentService to put the alarms back.
 */
package com.eldara.elemez.installer;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.eldara.elemez.initialisation.AlarmManager;
import com.eldara.elemez.initialisation.InitialisationIntentService;
import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.system.WakefulServiceHelper;

public class InstallationIntentService extends InstallationIntentServiceBase {

    private static final String TAG = "com.eldara.elemez.installer.InstallationIntentService";

    public static void start(Context context, Intent intent) {
        Logger.v(TAG, "start");

        Intent serviceIntent = new Intent(intent);
        serviceIntent.setClass(context, InstallationIntentService.class);

        WakefulServiceHelper.startWakefulService(context, serviceIntent);
    }

    public InstallationIntentService() {
        super(TAG, "DownloadRequest");
    }

    protected void preInstall() {
       // The enabler alarm is created after cancelAll, so it is not among the alarms just
       // cancelled.
       this.cancelAllScheduledAlarms();
       this.scheduleElemezPackageEnabler();
       this.disableElemez();
    }

    protected void postInstall() {
       this.enableElemez();
       this.scheduledAllAlarms();
    }

    private void enableElemez() {
        Logger.i(TAG, "enableElemez");
        this.packageController.enable();
    }

    private void disableElemez() {
        Logger.i(TAG, "disableElemez");
        this.packageController.disable();
    }

    private void  cancelAllScheduledAlarms() {
        Logger.i(TAG, "cancelAllScheduledAlarms");
        AlarmManager.cancelAll(this);
    }

    private void scheduledAllAlarms() {
        Logger.i(TAG, "scheduledAllAlarms");
        InitialisationIntentService.start(this);
    }

    private void scheduleElemezPackageEnabler() {
        Logger.i(TAG, "scheduleElemezPackageEnabler");
        // The trigger time is 180000 ms (three minutes) from now on the elapsed-realtime clock.
        // ElemezPackageEnablerIntentService cancels this alarm once it finds the receivers
        // enabled, so the alarm acts as a fallback when postInstall does not re-enable them.
        AlarmManager.create(this, ElemezPackageEnablerIntentService.class, 180000L, SystemClock.elapsedRealtime() + 180000L);
    }
}
