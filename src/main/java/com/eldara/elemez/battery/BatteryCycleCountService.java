/*
 * Estimates battery charge cycles by summing the charge gained while plugged in and reporting each
 * whole hundred of it as one cycle. Each intent is reduced to a charging or not charging flag.
 * Checker then compares that flag with the flag, level and running total kept in preferences, and
 * finally checks whether the total has reached the reporting threshold. The three preference
 * entries persist across runs, so updateState must run before the threshold check for the current
 * reading to count.
 */
package com.eldara.elemez.battery;

import android.content.Context;
import android.content.Intent;

import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.preferences.PreferencesRepository;
import com.eldara.elemez.server.SubmitService;
import com.eldara.elemez.system.Clock;
import com.eldara.elemez.system.WakefulService;
import com.eldara.elemez.system.WakefulServiceHelper;

public class BatteryCycleCountService extends WakefulService {

    private static final String TAG = BatteryCycleCountService.class.getName();
    protected Clock clock = new Clock();
    protected BatteryManager batteryManager = new BatteryManager(clock);
    protected PreferencesRepository preferencesRepository = new PreferencesRepository(this);
    protected Checker checker = new Checker(this, preferencesRepository, clock);

    public BatteryCycleCountService() {
        super(TAG);
    }

    public static void start(Context context, Intent intent) {
        Logger.v(TAG, "start");
        // Only the action is carried over; processIntent needs nothing else, because it takes the
        // level from BatteryManager.
        Intent batteryIntent = new Intent(intent.getAction());
        batteryIntent.setClass(context, BatteryCycleCountService.class);
        WakefulServiceHelper.startWakefulService(context, batteryIntent);
    }

    @Override
    protected void processIntent(Intent intent) {

        BatteryLevel level = batteryManager.getLevel(this);
        boolean isCharging = checker.isCharging(intent, level);

        checker.updateState(isCharging, level.getLevel());
        checker.sendCycleChangesToServerIfThresholdCrossed();
    }

    protected class Checker {

        protected Context context;
        protected Clock clock;
        /**
         * The preference keys are prefixed with the service's class name, keeping them distinct
         * from other entries in the same repository.
         */
        protected String WAS_CHARGING = TAG + "WAS_CHARGING";
        protected String LAST_CHARGE_LEVEL = TAG + "LAST_CHARGE_LEVEL";
        protected String RUNNING_TOTAL = TAG + "RUNNING_TOTAL";
        /**
         * Default returned for LAST_CHARGE_LEVEL when nothing has been saved yet; getting it back
         * is what marks the first run.
         */
        protected long FIRST_TIME_CHARGING_LEVEL = -1;
        protected PreferencesRepository preferencesRepository;

        public Checker(Context context, PreferencesRepository preferencesRepository, Clock clock) {
            this.context = context;
            this.preferencesRepository = preferencesRepository;
            this.clock = clock;
        }

        public void updateState(boolean isCharging, long chargeLevel) {

            boolean wasCharging = preferencesRepository.getBoolean(WAS_CHARGING);
            long lastChargeLevel = preferencesRepository.getLong(LAST_CHARGE_LEVEL, FIRST_TIME_CHARGING_LEVEL);
            boolean firstTime = (lastChargeLevel == FIRST_TIME_CHARGING_LEVEL);

            // State changes only on the first run or at a switch between charging and not
            // charging. Repeated events in the same state leave the saved level alone, so the gain
            // is measured from the moment charging began.
            if (firstTime || wasCharging != isCharging) {

                preferencesRepository.saveBoolean(WAS_CHARGING, isCharging);
                preferencesRepository.saveLong(LAST_CHARGE_LEVEL, chargeLevel);

                if (firstTime) {

                    // The first run only records a baseline level and a zero total; it counts no
                    // charge.
                    preferencesRepository.saveLong(RUNNING_TOTAL, 0L);

                } else if(wasCharging){

                    // Charging has just stopped, so the change since the saved level is added. For
                    // example, plugged in at 20 and unplugged at 85 moves a total of 30 to 95; a
                    // level that fell during charging lowers the total instead.
                    long runningTotal = preferencesRepository.getLong(RUNNING_TOTAL, 0);
                    long newTotal = runningTotal + chargeLevel - lastChargeLevel;
                    preferencesRepository.saveLong(RUNNING_TOTAL, newTotal);

                }
            }

        }

        public boolean isCharging(Intent intent, BatteryLevel level) {

            final boolean isCharging;

            // A boot gives no connect or disconnect event, so the state is inferred from the
            // status reported by BatteryManager, and every status except discharging counts as charging.
            if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {

                isCharging = level.getStatus() != android.os.BatteryManager.BATTERY_STATUS_DISCHARGING;
            }
            else
            {
                // For every other action, only ACTION_POWER_CONNECTED means charging, so
                // disconnects and unrelated actions both count as not charging.
                isCharging = intent.getAction().equals(Intent.ACTION_POWER_CONNECTED);
            }

            return isCharging;
        }

        public void sendCycleChangesToServerIfThresholdCrossed() {

            long runningTotal = preferencesRepository.getLong(RUNNING_TOTAL, 0);

            if (runningTotal >= 100) {

                long utc = clock.currentTimeMillis();
                // Each full 100 of accumulated charge is one cycle. For example, a total of 250
                // gives an increment of 2 and a remainder of 50.
                long increment = runningTotal / 100;
                long remainder = runningTotal - (increment * 100);

                // The remainder is saved before submitting, so a later run does not report the
                // same cycles again.
                preferencesRepository.saveLong(RUNNING_TOTAL, remainder);

                // convert long to int
                BatteryCycleCount batteryCycleCount = new BatteryCycleCount(utc, (int) increment, null);

                SubmitService.start(context, "battery/cycle/count/changed", batteryCycleCount);
            }
        }
    }
}
