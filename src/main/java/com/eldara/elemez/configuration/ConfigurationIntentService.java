/*
 * Fetches the configuration from the server and stores and broadcasts it only when it differs from
 * the local one. processIntent loads the existing Configuration, parses the response body as JSON,
 * and compares the two hashes. Equal hashes mean nothing is saved or sent. Any failure in fetching
 * or parsing propagates out of processIntent.
 */
package com.eldara.elemez.configuration;

import android.content.Context;
import android.content.Intent;

import com.eldara.elemez.server.Server;
import com.eldara.elemez.system.WakefulService;
import com.eldara.elemez.system.WakefulServiceHelper;

import org.json.JSONObject;

public class ConfigurationIntentService extends WakefulService {
    private static final String TAG = ConfigurationIntentService.class.getCanonicalName();
    public static final String CONFIGURATION_UPDATED_ACTION = "com.eldara.elemez.action.CONFIGURATION_UPDATED";
    public static final String CONFIGURATION_UPDATED_NEW_CONFIG = "CONFIGURATION_UPDATED_NEW_CONFIG";

    protected Server server;

    public ConfigurationIntentService() {
        super(ConfigurationIntentService.TAG);
        this.server = new Server(this);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ConfigurationIntentService.class);
        WakefulServiceHelper.startWakefulService(context, intent);
    }

    @Override
    protected void processIntent(Intent intent) throws Exception {
        Configuration existingConfig = new Configuration(this);
        String responseBody = this.server.getConfiguration();
        Configuration newConfig = new Configuration(new JSONObject(responseBody));

        // Comparing hashes makes repeated runs against an unchanged server configuration no-ops.
        if (!existingConfig.getHash().equals(newConfig.getHash())) {
            newConfig.save(this);
            Intent updatedIntent = new Intent(ConfigurationIntentService.CONFIGURATION_UPDATED_ACTION);
            updatedIntent.putExtra(ConfigurationIntentService.CONFIGURATION_UPDATED_NEW_CONFIG, newConfig);
            // Sent only after save, so a receiver that reads the stored configuration already sees
            // the new values.
            sendBroadcast(updatedIntent);
        }
    }
}
