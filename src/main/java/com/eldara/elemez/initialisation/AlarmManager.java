package com.eldara.elemez.initialisation;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.preferences.Token;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AlarmManager {

    private static final String TAG = "com.eldara.elemez.initialisation.AlarmManager";

    public static final long INTERVAL_MINUTE = 1000 * 60;
    public static long INTERVAL_FIVE_MINUTES = 1000 * 60 * 5;

    public static HashMap<String, PendingIntent> activeAlarms = new HashMap<String, PendingIntent>();

    public static void create(Context context, Class serviceClass, long intervalMillis, long nextRunTime) {
        Logger.v(AlarmManager.TAG, "createAlarm");

        Intent intent = new Intent(context, serviceClass);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);

        AlarmManager.start(context, serviceClass.getSimpleName(), pendingIntent, intervalMillis, nextRunTime + 2000);
    }

    public static void create(Context context, Class serviceClass, long intervalMillis) {
        long nextRunTime = SystemClock.elapsedRealtime();
        AlarmManager.create(context, serviceClass, intervalMillis, nextRunTime);
    }


    public static void create(Context context, Class serviceClass, Intent intent, long intervalMillis, long nextRunTime) {
        Logger.v(AlarmManager.TAG, "createAlarm");

        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);

        AlarmManager.start(context, serviceClass.getSimpleName(), pendingIntent, intervalMillis, nextRunTime + 2000);
    }

    public static void create(Context context, Class serviceClass, Intent intent, long intervalMillis) {
        long nextRunTime = SystemClock.elapsedRealtime();
        AlarmManager.create(context, serviceClass, intent, intervalMillis, nextRunTime);
    }

    public static void start(Context context, String name, PendingIntent pendingIntent, long intervalMillis) {
        long nextRunTime = SystemClock.elapsedRealtime();
        AlarmManager.start(context, name, pendingIntent, intervalMillis, nextRunTime);
    }

    public static void start(Context context, String name, PendingIntent pendingIntent, long intervalMillis, long nextRunTime) {
        Logger.v(AlarmManager.TAG, "start " + name);

        try {
            AlarmManager.validate(context, name);

            android.app.AlarmManager alarmManager =  AlarmManager.getAlarmManager(context);
            alarmManager.setInexactRepeating(android.app.AlarmManager.ELAPSED_REALTIME_WAKEUP, nextRunTime, intervalMillis, pendingIntent);

            AlarmManager.activeAlarms.put(name, pendingIntent);
        } catch (Exception e) {
            Logger.v(AlarmManager.TAG, e.getMessage());
        }
    }

    public static void alarmOnce(Context context, Class serviceClass, long nextRunTime, String action) {
        Logger.v(AlarmManager.TAG, "alarm once " + serviceClass.getName());

        Intent intent = new Intent(context, serviceClass);
        if (!TextUtils.isEmpty(action)) {
            intent.setAction(action);
        }

        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);

        android.app.AlarmManager alarmManager = AlarmManager.getAlarmManager(context);
        alarmManager.set(android.app.AlarmManager.ELAPSED_REALTIME_WAKEUP, nextRunTime, pendingIntent);
    }

    public static void cancel(Context context, String name) {
        Logger.v(AlarmManager.TAG, "cancel" + name);

        if (AlarmManager.activeAlarms.containsKey(name)) {
            PendingIntent pendingIntent = AlarmManager.activeAlarms.get(name);
            AlarmManager.activeAlarms.remove(name);
            AlarmManager.getAlarmManager(context).cancel(pendingIntent);
        }
    }

    public static void cancel(Context context, Class serviceClass) {
        AlarmManager.cancel(context, serviceClass, null);
    }

    public static void cancel(Context context, Class serviceClass, String action) {
        Logger.v(AlarmManager.TAG, "cancel" + serviceClass.getSimpleName());

        AlarmManager.activeAlarms.remove(serviceClass.getSimpleName());

        Intent intent = new Intent(context, serviceClass);
        if (!TextUtils.isEmpty(action)) {
            intent.setAction(action);
        }

        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);

        AlarmManager.cancel(context, pendingIntent);
    }

    public static void cancel(Context context, PendingIntent pendingIntent) {
        Logger.v(AlarmManager.TAG, "cancel" + pendingIntent.getClass().getSimpleName());

        android.app.AlarmManager alarmManager = AlarmManager.getAlarmManager(context);
        alarmManager.cancel(pendingIntent);
    }

    public static void cancelAll(Context context) {

        android.app.AlarmManager alarmManager = AlarmManager.getAlarmManager(context);
        Iterator<Map.Entry<String, PendingIntent>> iterator = AlarmManager.activeAlarms.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, PendingIntent> alarm = iterator.next();
            alarmManager.cancel(alarm.getValue());
        }

        AlarmManager.activeAlarms = new HashMap<String, PendingIntent>();
    }


    protected static boolean isStarted(Context context, String name) {

        if (AlarmManager.activeAlarms.containsKey(name)) {
            return true;
        }

        return false;
    }

    private static android.app.AlarmManager getAlarmManager(Context context) {
        return (android.app.AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    }

    private static void validate(Context context, String name) throws Exception {
        if (AlarmManager.isStarted(context, name)) {
            throw new Exception("alarm already started");
        }

        Token token = new Token(context);
        if (!token.exists()) {
            throw new Exception("token not available");
        }
    }

}
