/*
 * Dispatches development broadcasts by action name to small handlers. The handlers enable a named
 * feature flag, store a new server host and restart configuration, reset data usage totals, change
 * the log level, or start a details update. Each handler builds its own helpers from the context,
 * so nothing is kept between broadcasts.
 */
package com.eldara.elemez.development;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eldara.elemez.details.DetailsIntentService;
import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.server.ReynaConfigurationIntentService;
import com.eldara.elemez.server.Server;
import com.eldara.elemez.traffic.Totals;
import com.eldara.reyna.services.StoreService;

public class DevelopmentReceiver extends BroadcastReceiver {
	public void onReceive(Context context, Intent intent) {
        Logger.v(DevelopmentReceiver.class.getName(), "onReceive");

        // The constant is compared first, so a null action falls through every branch without
        // throwing and is ignored like any unknown action.
        if ("elemez.intent.action.Toggle.Feature".equals(intent.getAction())) {
            this.toggleFeature(context, intent);
        } else if ("elemez.intent.action.Host".equals(intent.getAction())) {
        	this.setHost(context, intent);
        } else if ("elemez.intent.action.ResetDataUsage".equals(intent.getAction())) {
        	new Totals(context).reset();
        } else if ("elemez.intent.action.Logging.Level".equals(intent.getAction())) {
        	this.setLogLevel(intent);
        } else if ("elemez.intent.action.UpdateDetails".equals(intent.getAction())) {
        	DetailsIntentService.start(context);
        }
    }

    private void setHost(Context context, Intent intent) {
    	// A missing Host extra yields null, which is handed to Server as it is.
    	String host = intent.getStringExtra("Host");

    	Server server = new Server(context);
    	server.setHost(host);
    	// The configuration service is started only after the new host has been stored.
    	ReynaConfigurationIntentService.start(context);
    }

    private void toggleFeature(Context context, Intent intent) {
        try {
            String name = intent.getStringExtra("Feature");
            // valueOf needs the exact enum constant name, such as Geolocation. Any other string,
            // or null, throws and lands in the catch below, so a bad broadcast is only logged.
            Features.Feature feature = Features.Feature.valueOf(name);

            Features features = new Features(context);
            features.Enable(feature);
        } catch (Exception e) {
            Logger.e(DevelopmentReceiver.class.getName(), e.getMessage());
        }
    }

    private void setLogLevel(Intent intent) {
    	// Without a level extra, INFO is used, and the same value goes to both Logger and
    	// StoreService.
    	int level = intent.getIntExtra("level", android.util.Log.INFO);
    	Logger.setLevel(level);

    	StoreService.setLogLevel(level);
    }
}
