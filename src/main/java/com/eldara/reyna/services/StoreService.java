/*
 * Stores an incoming message on the IntentService worker thread, then trims the store and hands
 * sending to ForwardService; the Message travels in the intent as a Serializable extra. All
 * settings live in one private SharedPreferences file reached through getPreferences, which
 * ForwardService reads too. Each setter commits its edit at once, and the reset methods remove a
 * key so that readers fall back to their defaults.
 */
package com.eldara.reyna.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.eldara.reyna.Repository;
import com.eldara.reyna.blackout.TimeRange;
import com.eldara.reyna.system.Logger;
import com.eldara.reyna.system.Message;

import java.net.URI;

/**
 * Stores each message it is given, trims the store to its size limit and starts ForwardService.
 * The static setters keep the settings that Dispatcher and ForwardService read.
 */
public class StoreService extends IntentService {

    private static final String TAG = StoreService.class.getName();

    private static final String MESSAGE = "com.eldara.reyna.services.StoreService.MESSAGE";

    /**
     * These are preference keys; they are public so that readers such as ForwardService use the
     * same names.
     */
    public static final String CELLULAR_DATA_BLACKOUT = "CELLULAR_DATA_BLACKOUT";
    public static final String WLAN_BLACKOUT = "WLAN_BLACKOUT";
    public static final String WWAN_BLACKOUT = "WWAN_BLACKOUT";
    public static final String WWAN_ROAMING_BLACKOUT = "WWAN_ROAMING_BLACKOUT";
    public static final String ON_CHARGE_BLACKOUT = "ON_CHARGE_BLACKOUT";
    public static final String OFF_CHARGE_BLACKOUT = "OFF_CHARGE_BLACKOUT";
    public static final String NON_RECURRING_WWAN_BLACKOUT_START_TIME = "NON_RECURRING_WWAN_BLACKOUT_START_TIME";
    public static final String NON_RECURRING_WWAN_BLACKOUT_END_TIME = "NON_RECURRING_WWAN_BLACKOUT_END_TIME";
    public static final String STORAGE_SIZE_LIMIT = "STORAGE_SIZE_LIMIT";
    public static final String BATCH_UPLOAD = "BATCH_UPLOAD";
    public static final String BATCH_UPLOAD_URL = "BATCH_UPLOAD_URL";
    public static final String BATCH_UPLOAD_INTERVAL = "BATCH_UPLOAD_INTERVAL";

    // 2 MB, the limit until one is set and after a reset
    public static final long DEFAULT_STORAGE_SIZE_LIMIT = 2 * 1024 * 1024;

    public StoreService() {
        super(TAG);
    }

    public static void start(Context context, Message message) {
        Logger.v(TAG, "start");
        Intent intent = new Intent(context, StoreService.class);
        // Message and the Header array it holds are both Serializable, which lets the whole object
        // go in as one extra.
        intent.putExtra(MESSAGE, message);
        context.startService(intent);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        Logger.v(TAG, "onHandleIntent");
        Repository repository = new Repository(this);
        try {
            // Inserting before shrinking counts the new message toward the limit. shrink removes
            // the oldest rows first, so older messages go before it, and a message that alone
            // exceeds the limit ends up deleted too.
            repository.insert((Message) intent.getSerializableExtra(MESSAGE));
            // getLong falls back to DEFAULT_STORAGE_SIZE_LIMIT when the key is absent, which is
            // also the state after resetStorageSizeLimit.
            repository.shrink(getPreferences(this).getLong(STORAGE_SIZE_LIMIT, DEFAULT_STORAGE_SIZE_LIMIT));
        } finally {
            // The repository is closed before ForwardService starts. If insert or shrink throws,
            // the repository is still closed, but no forward is started.
            repository.close();
        }
        ForwardService.start(this);
    }

    public static SharedPreferences getPreferences(Context context) {
        // Every caller gets this one named file, and MODE_PRIVATE keeps it to this app.
        return context.getSharedPreferences("com.eldara.reyna", Context.MODE_PRIVATE);
    }

    public static void setLogLevel(int level) {
        Logger.setLevel(level);
    }

    public static void setCellularDataBlackout(Context context, TimeRange range) {
        // The range is stored as its HHMM-HHMM text, e.g. 2200-0600.
        getPreferences(context).edit().putString(CELLULAR_DATA_BLACKOUT, range.toString()).commit();
    }

    public static void resetCellularDataBlackout(Context context) {
        getPreferences(context).edit().remove(CELLULAR_DATA_BLACKOUT).commit();
    }

    /**
     * ranges: comma-separated HHMM-HHMM windows, "" for none.
     */
    public static void setWlanBlackout(Context context, String ranges) {
        // The string is stored as given, without being parsed here.
        getPreferences(context).edit().putString(WLAN_BLACKOUT, ranges).commit();
    }

    public static void setWwanBlackout(Context context, String ranges) {
        getPreferences(context).edit().putString(WWAN_BLACKOUT, ranges).commit();
    }

    public static void setWwanRoamingBlackout(Context context, boolean value) {
        getPreferences(context).edit().putBoolean(WWAN_ROAMING_BLACKOUT, value).commit();
    }

    public static void setOnChargeBlackout(Context context, boolean value) {
        getPreferences(context).edit().putBoolean(ON_CHARGE_BLACKOUT, value).commit();
    }

    public static void setOffChargeBlackout(Context context, boolean value) {
        getPreferences(context).edit().putBoolean(OFF_CHARGE_BLACKOUT, value).commit();
    }

    public static void setNonRecurringWwanBlackoutStartTime(Context context, long utc) {
        getPreferences(context).edit().putLong(NON_RECURRING_WWAN_BLACKOUT_START_TIME, utc).commit();
    }

    public static void setNonRecurringWwanBlackoutEndTime(Context context, long utc) {
        getPreferences(context).edit().putLong(NON_RECURRING_WWAN_BLACKOUT_END_TIME, utc).commit();
    }

    /**
     * bytes: the characters of url, body and headers the stored messages may take.
     */
    public static void setStorageSizeLimit(Context context, long bytes) {
        // onHandleIntent reads the limit before every shrink, so a new limit takes effect on the
        // next stored message.
        getPreferences(context).edit().putLong(STORAGE_SIZE_LIMIT, bytes).commit();
    }

    public static void resetStorageSizeLimit(Context context) {
        getPreferences(context).edit().remove(STORAGE_SIZE_LIMIT).commit();
    }

    public static void setBatchUploadConfiguration(Context context, boolean allowed, URI batchUrl, long interval) {
        // One commit writes all three keys together. The interval is in milliseconds, since
        // ForwardService adds it to the last System.currentTimeMillis upload time.
        getPreferences(context).edit()
                .putBoolean(BATCH_UPLOAD, allowed)
                .putString(BATCH_UPLOAD_URL, batchUrl.toString())
                .putLong(BATCH_UPLOAD_INTERVAL, interval)
                .commit();
    }
}
