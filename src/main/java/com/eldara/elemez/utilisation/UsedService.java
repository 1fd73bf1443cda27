package com.eldara.elemez.utilisation;

import android.content.Context;
import android.content.Intent;

import com.eldara.elemez.events.Event;
import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.preferences.PreferencesRepository;
import com.eldara.elemez.server.SubmitService;
import com.eldara.elemez.system.RegisteredDeviceWakefulService;
import com.eldara.elemez.system.WakefulServiceHelper;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Sends at most one citizen/used event per GMT calendar day.
 */
public class UsedService extends RegisteredDeviceWakefulService {
    protected static final String LAST_SENT_TIME = "USED_EVENT_LAST_SENT_TIME";
    private static final String TAG = "com.eldara.elemez.utilisation.Used";

    public static void start(Context ctx, Intent intent) {
        Logger.v(TAG, "start");
        Intent relayIntent = new Intent(intent);
        relayIntent.setClass(ctx, UsedService.class);
        WakefulServiceHelper.startWakefulService(ctx, relayIntent);
    }

    public UsedService() {
        super(TAG);
    }

    @Override
    protected void onProcessIntent(Intent intent) throws Exception {
        PreferencesRepository repository = new PreferencesRepository(this);
        long lastSentTime = repository.getLong(LAST_SENT_TIME);
        long currentSendTime = System.currentTimeMillis();

        if (shouldSend(lastSentTime, currentSendTime)) {
            Event event = new Event(currentSendTime);
            SubmitService.start(this, "citizen/used", event);
            // Saved only after the submit call returns, so if the start throws, the day stays
            // unsent and the next intent retries.
            repository.saveLong(LAST_SENT_TIME, currentSendTime);
        }
    }

    /**
     * True when year, month or day differ in GMT. Last sent at 23:59 and now 00:01 the next day
     * sends. Calls at 00:01 and 23:59 on the same day send once.
     */
    private boolean shouldSend(long lastSentTime, long currentSendTime) {
        Calendar lastSentCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        lastSentCalendar.setTimeInMillis(lastSentTime);

        Calendar currentSendCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        currentSendCalendar.setTimeInMillis(currentSendTime);

        return lastSentCalendar.get(Calendar.YEAR) != currentSendCalendar.get(Calendar.YEAR) ||
                lastSentCalendar.get(Calendar.MONTH) != currentSendCalendar.get(Calendar.MONTH) ||
                lastSentCalendar.get(Calendar.DAY_OF_MONTH) != currentSendCalendar.get(Calendar.DAY_OF_MONTH);
    }
}
