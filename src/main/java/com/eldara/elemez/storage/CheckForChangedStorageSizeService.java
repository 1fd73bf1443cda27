/*
 * Decides which storage size limit the store service should enforce, and applies it. Callers use
 * start(), which copies the given intent, points it at this service and starts it as a wakeful
 * service. onProcessIntent then picks the limit. A limit in the local configuration file wins.
 * Otherwise it uses the server limit carried in the intent extra, or failing that the last server
 * limit saved in preferences. processConfigChange resets the store's limit when the result is
 * zero, and otherwise sets the limit minus a fixed reserve.
 */
package com.eldara.elemez.storage;

import android.content.Context;
import android.content.Intent;

import com.eldara.elemez.configuration.Configuration;
import com.eldara.elemez.configuration.ConfigurationFile;
import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.preferences.PreferencesRepository;
import com.eldara.elemez.system.RegisteredDeviceWakefulService;
import com.eldara.elemez.system.WakefulServiceHelper;
import com.eldara.reyna.services.StoreService;

public class CheckForChangedStorageSizeService extends RegisteredDeviceWakefulService {

    private static final String TAG = CheckForChangedStorageSizeService.class.getName();

    /**
     * Starts with an empty intent, so the config extra is absent and onProcessIntent takes the
     * local-file or saved-server-limit path.
     */
    public static void start(Context context) {
        start(context, new Intent());
    }

    public static void start(Context context, Intent intent) {
        Logger.v(TAG, "start");

        // Copying keeps setClass from changing the caller's intent, while any extras, such as a
        // new configuration, carry over.
        Intent serviceIntent = new Intent(intent);
        serviceIntent.setClass(context, CheckForChangedStorageSizeService.class);

        WakefulServiceHelper.startWakefulService(context, serviceIntent);
    }

    protected ConfigurationFile configurationFile;
    protected PreferencesRepository preferencesRepository;

    /**
     * Reserve of 200 * 1024 = 204800 subtracted from every nonzero limit before it reaches the
     * store service.
     */
    private static final int ELEMEZ_STORAGE_SIZE = 200 * 1024;

    /**
     * Preference key under which the most recent server limit survives between runs of the
     * service.
     */
    protected final static String LAST_SERVER_STORAGE_SIZE_KEY = "com.eldara.elemez.storage.CheckForChangedStorageSizeService.LAST_SERVER_STORAGE_SIZE_KEY";

    public CheckForChangedStorageSizeService() {
        super(TAG);

        configurationFile = new ConfigurationFile();
        preferencesRepository = new PreferencesRepository(this);
    }

    @Override
    protected void onProcessIntent(Intent intent) {
        Logger.v(TAG, "onProcessIntent");

        // The mere presence of this extra marks a server configuration update; its value is read
        // only inside the branch below.
        boolean serverConfigChanged = intent.hasExtra("CONFIGURATION_UPDATED_NEW_CONFIG") ? true : false;
        long newLimit = configurationFile.getStorageSizeLimit();

        Logger.v(TAG, "onProcessIntent, newLimit: " + newLimit);

        if (serverConfigChanged) {
            Logger.v(TAG, "onProcessIntent, serverConfigChanged");

            // The extra must hold a serialized Configuration, or this cast fails.
            Configuration newConfig = (Configuration) intent.getSerializableExtra("CONFIGURATION_UPDATED_NEW_CONFIG");

            long serverNewLimit = newConfig.getStorageSizeLimit();

            // Saved before the early return, so the server value is remembered even while a local
            // limit overrides it, and is used once the local limit is removed.
            setServerLastStorageSize(serverNewLimit);

            // a local configuration file takes precedence over the server limit
            if (newLimit != Configuration.NOT_SET) {
                Logger.v(TAG, "onProcessIntent, serverConfigChanged return configuration file exists");

                return;
            }

            // An unset server limit (-1) resets the limit, as below.
            newLimit = serverNewLimit != Configuration.NOT_SET ? serverNewLimit : 0;
        } else if (newLimit == Configuration.NOT_SET) {
            Logger.v(TAG, "onProcessIntent, Configuration.NOT_SET");

            long storageSize = getServerLastStorageSize();
            // Nothing saved yet yields the default -1, which is treated as unset and becomes 0, so
            // the store limit is reset.
            newLimit = storageSize != Configuration.NOT_SET ? storageSize : 0;
        }

        Logger.v(TAG, "onProcessIntent, newLimit: " + newLimit);

        processConfigChange(newLimit);
    }

    private void processConfigChange(long newLimit) {
        Logger.v(TAG, "processConfigChange, newLimit: " + newLimit);

        // Zero is the shared "no limit" result of both unset paths in onProcessIntent.
        if (newLimit == 0) {
            Logger.v(TAG, "processConfigChange, resetStorageSizeLimit");

            StoreService.resetStorageSizeLimit(this);
        } else {
            Logger.v(TAG, "setStorageSizeLimit, limit: " + (newLimit - ELEMEZ_STORAGE_SIZE));

            // Example: a limit of 1048576 becomes 1048576 - 204800 = 843776.
            StoreService.setStorageSizeLimit(this, newLimit - ELEMEZ_STORAGE_SIZE);
        }
    }

    private void setServerLastStorageSize(long limit) {
        preferencesRepository.saveLong(LAST_SERVER_STORAGE_SIZE_KEY, limit);
    }

    private long getServerLastStorageSize() {
        // Returns -1 when no server limit was ever saved.
        return preferencesRepository.getLong(LAST_SERVER_STORAGE_SIZE_KEY, -1);
    }
}
