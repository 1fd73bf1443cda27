/*
 * Decides when to upload debug logs and drives retries of failed uploads. A NEW_LOG intent resets
 * the retry count, records the time and starts a 15-minute alarm that fires RetryRunnerService.
 * RetryRunnerService feeds the intent back here. Each pass with a network counts an attempt and
 * uploads. The alarm is cancelled on success, when no logs remain, or once retries are exceeded,
 * in which case the logs are discarded. Another NEW_LOG within 90% of the configured interval only
 * cancels the alarm. Connectivity intents are ignored unless exactly two attempts have been
 * counted.
 */
package com.eldara.elemez.debugLogs;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.text.TextUtils;

import com.eldara.elemez.configuration.ConfigurationFile;
import com.eldara.elemez.initialisation.AlarmManager;
import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.system.FileUtil;
import com.eldara.elemez.system.PeriodicBackoutCheck;
import com.eldara.elemez.system.RegisteredDeviceWakefulService;
import com.eldara.elemez.system.Retries;
import com.eldara.elemez.system.WakefulServiceHelper;

public class RetriesSchedulerService extends RegisteredDeviceWakefulService {
    private static final String TAG = RetriesSchedulerService.class.getCanonicalName();
    /**
     * Key under which Retries keeps the attempt count.
     */
    public static final String SHARED_PREFERENCES_KEY = "com.eldara.elemez.debugLogs.RetriesSchedulerService-retries-count";
    /**
     * Key under which PeriodicBackoutCheck keeps the time of the last accepted NEW_LOG.
     */
    private static final String LAST_UPLOAD_PREFERENCES_KEY = "com.eldara.elemez.debugLogs.RetriesSchedulerService-last-upload";

    public static final String action = "elemez.action.NEW_LOG";

    protected DebugLogsFolder debugLogsFolder;
    protected ConfigurationFile config;
    protected FileUtil fileUtil;
    protected PeriodicBackoutCheck periodicBackoutCheck;
    protected Retries retries;

    /**
     * Passed to Retries as the attempt limit behind exceeded().
     */
    private final int maximumRetriesCount;

    public RetriesSchedulerService() {
        super(RetriesSchedulerService.TAG);
        maximumRetriesCount = 3;
        this.config = new ConfigurationFile();
        this.fileUtil = new FileUtil();
        this.retries = new Retries(SHARED_PREFERENCES_KEY, maximumRetriesCount, this);
    }

    public static void start(Context context, Intent intent) {
        Logger.v(RetriesSchedulerService.TAG, "start");

        intent = new Intent(intent);
        intent.setClass(context, RetriesSchedulerService.class);
        WakefulServiceHelper.startWakefulService(context, intent);
    }

    @Override
    protected void onProcessIntent(Intent intent) throws Exception {
        Logger.v(RetriesSchedulerService.TAG, "onProcessIntent");

        // A connectivity change otherwise triggers an early attempt only at count 2. For example,
        // after two failed attempts a restored network runs the third immediately instead of
        // waiting for the alarm.
        if (isNetworkIntentAndShouldSkipUpload(intent)) {
            Logger.v(RetriesSchedulerService.TAG, "processIntent, isNetworkIntentAndShouldSkipUpload");

        } else {
            if (logsNotAvailable()) {
                Logger.v(RetriesSchedulerService.TAG, "processIntent, logs not available");
                // With nothing to send, the alarm is stopped so RetryRunnerService stops waking
                // the service.
                cancelAlarm();

            } else {
                if (recentlyServedUploadRequest(intent)) {
                    Logger.v(RetriesSchedulerService.TAG, "processIntent, recently served upload request");
                    cancelAlarm();
                } else {

                    // Runs after the back-off check, so a throttled NEW_LOG neither resets retries
                    // nor restarts the alarm.
                    newLogUpload(intent);

                    if (this.retries.exceeded()) {
                        Logger.v(RetriesSchedulerService.TAG, "processIntent, exceededRetries");
                        // Logs are deleted once the limit is reached, so only a new NEW_LOG starts
                        // the cycle again.
                        this.getDebugLogsFolder().clean();
                        cancelAlarm();

                    } else if (hasNetwork()) {
                        Logger.v(RetriesSchedulerService.TAG, "current Retries: " + this.retries.getCurrent());

                        // Counted before uploading, so an attempt that throws still uses up a
                        // retry.
                        this.retries.increment();

                        DebugLogsFolder.Result uploadResult = this.getDebugLogsFolder().upload();
                        Logger.v(RetriesSchedulerService.TAG, "processIntent, debugLogsFolder.upload result " + uploadResult);

                        // On FAILURE or NOCONFIG the alarm stays on and the next tick retries.
                        if (uploadResult == DebugLogsFolder.Result.SUCCESS) {
                            Logger.v(RetriesSchedulerService.TAG, "processIntent, clearRetries reset");
                            this.retries.reset();

                            cancelAlarm();
                        }
                    }
                }
            }
        }
    }

    protected PeriodicBackoutCheck getPeriodicBackoutCheck() {
        if (this.periodicBackoutCheck != null) {
            return this.periodicBackoutCheck;

        } else {
            // Uses 90% of the configured interval, rounded up; for example, 10 gives ceil(9.0) =
            // 9. It is read once and cached for this service instance.
            long interval = (long)Math.ceil((this.config.getDebugLogsInterval() * 0.90));
            this.periodicBackoutCheck = new PeriodicBackoutCheck(LAST_UPLOAD_PREFERENCES_KEY, interval, this);

            return this.periodicBackoutCheck;
        }
    }

    /**
     * Built on first use, after the service has its context, rather than in the constructor.
     */
    protected DebugLogsFolder getDebugLogsFolder() {
        if (this.debugLogsFolder != null) {
            return this.debugLogsFolder;

        } else {
            this.debugLogsFolder = new DebugLogsFolder(this);
            return this.debugLogsFolder;
        }
    }

    private boolean logsNotAvailable() {
        Logger.v(RetriesSchedulerService.TAG, "logsNotAvailable");

        // Null is checked first, so directoryEmpty is never called with a null path.
        return this.config.getDebugLogsFolder() == null || this.debugUploadDirectoryIsEmpty();
    }

    private boolean isNetworkIntentAndShouldSkipUpload(Intent intent) {
        Logger.v(RetriesSchedulerService.TAG, "isNetworkIntentAndShouldSkipUpload");

        final boolean isNetworkIntent = RetriesSchedulerService.intentHasAction(intent, ConnectivityManager.CONNECTIVITY_ACTION);
        return isNetworkIntent && retries.getCurrent() != 2;
    }

    private void newLogUpload(Intent intent) {
        Logger.v(RetriesSchedulerService.TAG, "newLogUpload");

        // Only NEW_LOG intents restart the cycle; alarm and connectivity intents pass through
        // unchanged.
        if (RetriesSchedulerService.intentHasAction(intent, RetriesSchedulerService.action)) {
            Logger.v(RetriesSchedulerService.TAG, "newLogUpload, new log");

            this.startAlarm();
            // Gives each new log the full retry budget.
            this.retries.reset();
            this.getPeriodicBackoutCheck().record();
        }
    }

    private boolean hasNetwork() {
        Logger.v(RetriesSchedulerService.TAG, "hasNetwork");

        final ConnectivityManager connectivityManager = (ConnectivityManager)getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = connectivityManager.getActiveNetworkInfo();

        // A connecting network also counts, so an upload may be attempted before the connection
        // completes.
        boolean result = info != null && info.isConnectedOrConnecting();
        Logger.v(RetriesSchedulerService.TAG, "hasNetwork result " + result);

        return result;
    }

    private boolean recentlyServedUploadRequest(Intent intent) {
        Logger.v(RetriesSchedulerService.TAG, "timeElapsedSinceLastUploadRequest");
        return RetriesSchedulerService.intentHasAction(intent, RetriesSchedulerService.action) && !this.getPeriodicBackoutCheck().timeElapsed();
    }

    private boolean debugUploadDirectoryIsEmpty() {
        Logger.v(RetriesSchedulerService.TAG, "debugUploadDirectoryIsEmpty");
        return this.fileUtil.directoryEmpty(this.config.getDebugLogsFolder());
    }

    private void startAlarm() {
        Logger.v(RetriesSchedulerService.TAG, "startAlarm");
        long interval = android.app.AlarmManager.INTERVAL_FIFTEEN_MINUTES;
        // The first trigger is 15 minutes from now on the elapsed-realtime clock, which keeps
        // counting while the device sleeps.
        AlarmManager.create(this, RetryRunnerService.class, interval, SystemClock.elapsedRealtime() + interval);
    }

    private void cancelAlarm() {
        Logger.v(RetriesSchedulerService.TAG, "cancelAlarm");
        AlarmManager.cancel(this, RetryRunnerService.class.getSimpleName());
    }

    /**
     * A null intent or an empty or missing action yields false.
     */
    private static boolean intentHasAction(Intent intent, String action) {
        return intent != null
                && !TextUtils.isEmpty(intent.getAction())
                && intent.getAction().equals(action);
    }
}
