/*
 * Registers recurring alarms from values in ConfigurationFile. start sends an explicit intent with
 * no extras. onProcessIntent then sets alarms for the flash, RAM, battery snapshot, debug log
 * retry and GPS submit services, and for the two network information services only when the file
 * allows that collection. Each alarm goes through scheduleAlarm, which cancels the earlier alarm
 * under the class's simple name before creating the new one, so a rerun after a configuration
 * change resets every alarm it reaches to the current interval.
 */
package com.eldara.elemez.configuration;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.eldara.elemez.battery.BatterySnapshotSubmitService;
import com.eldara.elemez.debugLogs.RetriesSchedulerService;
import com.eldara.elemez.flash.FlashStatsSubmitService;
import com.eldara.elemez.gps.GpsSubmitService;
import com.eldara.elemez.initialisation.AlarmManager;
import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.networkInformation.NetworkInformationService;
import com.eldara.elemez.networkInformation.NetworkInformationSubmitService;
import com.eldara.elemez.ram.RamSubmitService;
import com.eldara.elemez.system.RegisteredDeviceWakefulService;
import com.eldara.elemez.system.WakefulServiceHelper;

public class ConfigurationAlarmSchedulerService extends RegisteredDeviceWakefulService {
    private static final String TAG = "com.eldara.elemez.configuration.ConfigurationAlarmScheduler";

    /**
     * Property reads go to a cache shared by all ConfigurationFile instances, so this field sees
     * new values once that cache is reset.
     */
    protected ConfigurationFile configurationFile;

    public ConfigurationAlarmSchedulerService() {
        super(TAG);
        this.configurationFile = new ConfigurationFile();
    }

    public static void start(Context context) {
        Logger.v(TAG, "start");

        Intent serviceIntent = new Intent();
        serviceIntent.setClass(context, ConfigurationAlarmSchedulerService.class);

        WakefulServiceHelper.startWakefulService(context, serviceIntent);
    }

    protected void onProcessIntent(Intent intent) throws Exception {
        Logger.v(TAG, "processIntent");
        scheduleAlarmFlashSubmitService();
        scheduleAlarmRamSubmitService();
        scheduleAlarmBatterySnapshotSubmitService();
        scheduleRetriesScheduler();
        scheduleAlarmGpsSubmitService();
        scheduleNetworkInformationAlarms();
    }

    private void scheduleNetworkInformationAlarms() {
        Logger.v(TAG, "scheduleNetworkInformationAlarms");
        // When collection is not allowed, the method returns before any cancel call, so network
        // information alarms set by an earlier run are left in place.
        boolean networkInformationAllowed = this.configurationFile.getNetworkInformationCollectionAllowed();
        if (networkInformationAllowed == false) {
            Logger.v(TAG, "networkInformationAllowed not allowed");
            return;
        }
        // The submit alarm uses the reporting interval, which defaults to one day, and the
        // collection alarm uses the collection interval, which defaults to one hour.
        scheduleAlarmNetworkInformationSubmitService();
        scheduleAlarmNetworkInformationService();
    }

    private void scheduleAlarmNetworkInformationService() {
        long interval = this.configurationFile.getNetworkInformationCollectionInterval();
        scheduleAlarm(interval, NetworkInformationService.class);
    }

    private void scheduleAlarmNetworkInformationSubmitService() {
        long interval = this.configurationFile.getNetworkInformationReportingRecurringInterval();
        scheduleAlarm(interval, NetworkInformationSubmitService.class);
    }

    private void scheduleAlarmFlashSubmitService() {
        long interval = this.configurationFile.getFlashReportingRecurringInterval();
        scheduleAlarm(interval, FlashStatsSubmitService.class);
    }

    private void scheduleAlarmRamSubmitService() {
        long interval = this.configurationFile.getRamReportingRecurringInterval();
        scheduleAlarm(interval, RamSubmitService.class);
    }

    private void scheduleAlarmBatterySnapshotSubmitService() {
        long interval = this.configurationFile.getBatterySnapshotReportingRecurringInterval();
        scheduleAlarm(interval, BatterySnapshotSubmitService.class);
    }

    private void scheduleRetriesScheduler() {
        long interval = this.configurationFile.getDebugLogsInterval();
        // This is the only alarm given an action string; the other alarms leave the intent's
        // action unset.
        scheduleAlarm(interval, RetriesSchedulerService.class, "elemez.action.NEW_LOG");
    }

    private void scheduleAlarmGpsSubmitService() {
        long interval = this.configurationFile.getGpsReportingRecurringInterval();
        scheduleAlarm(interval, GpsSubmitService.class);
    }

    // Replaces any existing alarm for the class with a new recurring one
    @SuppressWarnings("rawtypes")
    private void scheduleAlarm(long interval, Class classToSchedule, String action) {
        Logger.v(TAG, "scheduleAlarm");

        // The action is set only when it is non-empty, so the null from the two-argument overload
        // leaves it unset.
        Intent intent = new Intent(this, classToSchedule);
        if (!TextUtils.isEmpty(action)) {
            intent.setAction(action);
        }

        // The cancel key is the simple class name, for example RamSubmitService.
        AlarmManager.cancel(this, classToSchedule.getSimpleName());
        AlarmManager.create(this, classToSchedule, intent, interval);
    }

    @SuppressWarnings("rawtypes")
    private void scheduleAlarm(long interval, Class classToSchedule) {
        scheduleAlarm(interval, classToSchedule, null);
    }


}
