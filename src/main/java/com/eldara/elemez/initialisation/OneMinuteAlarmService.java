package com.eldara.elemez.initialisation;

import android.app.IntentService;
import android.content.Intent;

// Intentionally does nothing.
public class OneMinuteAlarmService extends IntentService {

    public OneMinuteAlarmService() {
        super("OneMinuteAlarmService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

    }
}
