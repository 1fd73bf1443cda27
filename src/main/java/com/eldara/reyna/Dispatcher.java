package com.eldara.reyna;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;

import com.eldara.reyna.blackout.Time;
import com.eldara.reyna.blackout.TimeRange;
import com.eldara.reyna.services.StoreService;
import com.eldara.reyna.system.Header;
import com.eldara.reyna.system.Logger;
import com.eldara.reyna.system.Message;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Calendar;

/**
 * Sends one message, and says whether anything may be sent now.
 */
public class Dispatcher {

    private static final String TAG = Dispatcher.class.getName();

    public enum Result {
        OK, TEMPORARY_ERROR, PERMANENT_ERROR, BLACKOUT_TIME, NOTCONNECTED
    }

    /**
     * POSTs the body as JSON with the message's headers; 2xx is OK, 4xx a permanent error, no
     * answer or any other status a temporary one.
     */
    public static Result sendMessage(Context context, Message message) {
        Logger.v(TAG, "sendMessage " + message.getUrl());

        Result result = canSend(context);
        if (result != Result.OK) {
            return result;
        }

        try {
            HttpURLConnection connection = (HttpURLConnection) message.getURI().toURL().openConnection();
            try {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);
                connection.setRequestProperty("Content-Type", "application/json");
                for (Header header : message.getHeaders()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }

                OutputStream stream = connection.getOutputStream();
                stream.write(message.getBody().getBytes("UTF-8"));
                stream.close();

                int status = connection.getResponseCode();
                Logger.v(TAG, "sendMessage status " + status);
                if (status >= 200 && status < 300) {
                    return Result.OK;
                }
                return status >= 400 && status < 500 ? Result.PERMANENT_ERROR : Result.TEMPORARY_ERROR;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            Logger.w(TAG, "sendMessage " + e);
            return Result.TEMPORARY_ERROR;
        }
    }

    /**
     * OK only when a network is connected and no blackout for it, or for the charging state,
     * holds now.
     */
    public static Result canSend(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return Result.NOTCONNECTED;
        }

        SharedPreferences preferences = StoreService.getPreferences(context);
        Calendar calendar = Calendar.getInstance();
        Time now = new Time(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        boolean blackout = false;

        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            blackout = isBlackout(preferences.getString(StoreService.WLAN_BLACKOUT, ""), now);
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            long utc = calendar.getTimeInMillis();
            blackout = isBlackout(preferences.getString(StoreService.CELLULAR_DATA_BLACKOUT, ""), now)
                    || isBlackout(preferences.getString(StoreService.WWAN_BLACKOUT, ""), now)
                    || (info.isRoaming() && preferences.getBoolean(StoreService.WWAN_ROAMING_BLACKOUT, true))
                    || (utc >= preferences.getLong(StoreService.NON_RECURRING_WWAN_BLACKOUT_START_TIME, 0)
                        && utc < preferences.getLong(StoreService.NON_RECURRING_WWAN_BLACKOUT_END_TIME, 0));
        }

        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        boolean charging = battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
        blackout |= preferences.getBoolean(charging ? StoreService.ON_CHARGE_BLACKOUT : StoreService.OFF_CHARGE_BLACKOUT, false);

        return blackout ? Result.BLACKOUT_TIME : Result.OK;
    }

    /**
     * ranges: comma-separated HHMM-HHMM windows, "" for none; a malformed one is skipped.
     */
    private static boolean isBlackout(String ranges, Time now) {
        for (String range : ranges.split(",")) {
            range = range.trim();
            if (range.length() == 0) {
                continue;
            }
            try {
                Time start = new Time(Integer.parseInt(range.substring(0, 2)), Integer.parseInt(range.substring(2, 4)));
                Time stop = new Time(Integer.parseInt(range.substring(5, 7)), Integer.parseInt(range.substring(7, 9)));
                if (new TimeRange(start, stop).contains(now)) {
                    return true;
                }
            } catch (RuntimeException e) {
                Logger.w(TAG, "isBlackout: invalid range " + range);
            }
        }
        return false;
    }
}
