/*
 * Measures screen-on time by turning screen broadcasts and a repeating flush alarm into intents
 * for this service. onProcessIntent reads the last recorded start from UsageTracker and the
 * current clock time. It then either flushes the elapsed time into UsageStore's hourly table or
 * handles the screen-on or screen-off transition. Screen-on starts tracking and schedules a flush
 * every 15 minutes, and screen-off flushes the remaining time, clears the tracker and cancels the
 * alarm. The ScreenReceiver is registered in onCreating and unregistered in onDestroying.
 */
package com.eldara.elemez.utilisation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.text.format.DateUtils;

import com.eldara.elemez.initialisation.AlarmManager;
import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.storage.Store;
import com.eldara.elemez.system.BackgroundService;
import com.eldara.elemez.system.Clock;

public class UsageService extends BackgroundService {

    private static final String TAG = "com.eldara.elemez.utilisation.UsageService";
    private static final String WARM_UP_ACTION = "com.eldara.elemez.utilisation.USAGE_WARMP_UP_ACTION";
    private static final String FLUSH_ACTION = "com.eldara.elemez.utilisation.USAGE_FLUSH_ACTION";
    /**
     * Fifteen minutes in milliseconds (900000). It is used as the alarm repeat interval, as the
     * delay before the first trigger, and as the gap that forces a flush on screen-on.
     */
    private static final long INTERVAL_THRESHOLD = 15 * 60 * 1000;

    protected UsageTracker usageTracker;
    protected Clock clock;
    protected UsageStore usageStore;

    public UsageService() {
        super(TAG);
    }

    public static void start(Context context) {
        Logger.v(TAG, "start");
        Intent intent = new Intent(WARM_UP_ACTION);
        UsageService.start(context, intent);
    }

    public static void start(Context context, Intent intent) {
        Logger.v(TAG, "start");
        // The caller's intent is copied before being retargeted, so its class is not overwritten.
        Intent launchIntent = new Intent(intent);
        launchIntent.setClass(context, UsageService.class);
        context.startService(launchIntent);

    }

    public static void stop(Context context) {
        Logger.v(TAG, "stop");
        Intent intent = new Intent();
        intent.setClass(context, UsageService.class);
        context.stopService(intent);
    }

    protected void onCreating() {
        Logger.v(TAG, "onCreating");
        this.usageTracker = new UsageTracker(this);
        this.clock = new Clock();
        this.usageStore = new UsageStore(new Store(this));

        this.registerToScreenActions();
    }

    protected void onDestroying() {
        this.unregisterReceiver(this.receiver);
    }

    protected void onProcessIntent(Intent intent) throws Exception {
        Logger.v(TAG, "onProcessIntent");
        // A value of 0 is treated throughout as no start point being recorded.
        final long lastRecorderTime = this.usageTracker.get();
        final long currentTime = this.clock.currentTimeMillis();

        if (shouldFlush(intent)) {
            this.flush(lastRecorderTime, currentTime);
        } else {
            boolean screenOn = this.isScreenOn(intent);
            if (screenOn) {
                this.processScreenOn(lastRecorderTime, currentTime);
            } else {
                this.processScreenOff(lastRecorderTime, currentTime);
            }
        }
    }

    private void scheduleFlushAlarm() {
        Logger.v(TAG, "scheduleFlushAlarm");
        Intent flushIntent = new Intent(this, UsageService.class);
        flushIntent.setAction(FLUSH_ACTION);
        AlarmManager.create(this, UsageService.class, flushIntent, INTERVAL_THRESHOLD,
                this.clock.elapsedRealtime() + INTERVAL_THRESHOLD);
    }

    private void cancelFlushAlarm() {
        AlarmManager.cancel(this, UsageService.class.getSimpleName());
    }

    private boolean isScreenOn(Intent intent) {
        boolean screenOn = false;
        // An explicit screen_on extra takes precedence; intents without it, such as the warm-up
        // intent, fall back to PowerManager.
        if (intent != null && intent.hasExtra("screen_on")) {
            screenOn = intent.getBooleanExtra("screen_on", false);
        } else {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            screenOn = pm.isScreenOn();
        }
        return screenOn;
    }

    private boolean shouldFlush(Intent intent) {
        // The action match is case-insensitive, and a null intent or action falls through to the
        // screen-state branch.
        return (intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase(FLUSH_ACTION));
    }

    private void flush(long lastRecorderTime, long currentTime) throws Exception {
        if (lastRecorderTime == 0) {
            Logger.v(TAG, "skip addToHourly lastRecorderTime is 0");
        } else {
            // Gaps of an hour or more are not recorded, but the tracker still moves to
            // currentTime. For example, last=10:00 and now=11:05 adds nothing and sets the tracker
            // to 11:05.
            if ((currentTime - lastRecorderTime) < DateUtils.HOUR_IN_MILLIS) {
                Logger.v(TAG, String.format("addToHourly lastRecorderTime %s currentTime %s", lastRecorderTime, currentTime));
                this.usageStore.addToHourly(lastRecorderTime, currentTime);
            }
            this.usageTracker.update(currentTime);
        }
    }

    private void processScreenOn(long lastRecorderTime, long currentTime) throws Exception {
        // The first screen-on only records a start time. Later events flush only after 15 minutes,
        // e.g. last=10:00 and now=10:20 adds 20 minutes and sets the tracker to 10:20.
        if (lastRecorderTime == 0) {
            this.usageTracker.update(currentTime);
        } else {
            if ((currentTime - lastRecorderTime) >= INTERVAL_THRESHOLD) {
                Logger.v(TAG, "interval more then 15 Minutes");
                this.flush(lastRecorderTime, currentTime);
            }
        }

        // The alarm is scheduled on every screen-on event, whether or not a flush happened.
        this.scheduleFlushAlarm();
    }

    private void processScreenOff(long lastRecorderTime, long currentTime) throws Exception {
        Logger.v(TAG, "processScreenOff");
        // The flush runs before clear so that time up to screen-off is recorded; clearing then
        // makes the next screen-on start fresh.
        this.flush(lastRecorderTime, currentTime);
        this.usageTracker.clear();
        this.cancelFlushAlarm();
    }

    private void registerToScreenActions() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);

        this.receiver = new ScreenReceiver();
        this.registerReceiver(receiver, filter);
    }

    private BroadcastReceiver receiver;
}
