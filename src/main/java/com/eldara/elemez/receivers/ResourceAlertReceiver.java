/*
 * Stores the EFWN value from an incoming broadcast in preferences under a fixed key.
 */
package com.eldara.elemez.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eldara.elemez.preferences.PreferencesRepository;

public class ResourceAlertReceiver extends BroadcastReceiver{

    public static final String EFWN_REPOSITORY_KEY = "RESOURCE_CURRENT_EFWN";
    protected static final String EFWN_INTENT_KEY = "elemez.intent.extra.EFWN";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Read as an int and widened to long; a missing extra gives -1, and negative values leave
        // the stored value unchanged.
        long currentEfwn = intent.getIntExtra(EFWN_INTENT_KEY, -1);
        if(currentEfwn > -1) {
            new PreferencesRepository(context).saveLong(EFWN_REPOSITORY_KEY, currentEfwn);
        }
    }
}
