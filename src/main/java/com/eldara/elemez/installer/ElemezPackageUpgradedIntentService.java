/*
 * Handles package broadcasts that name this app's own package, except removals. In that case it
 * turns the app's receivers back on if needed and restarts the usage, configuration-file observer,
 * configuration alarm and storage-size services. start points a copy of the broadcast intent at
 * this wakeful service, and processIntent passes it through elemezPackageUpdated before doing
 * anything else.
 */
package com.eldara.elemez.installer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.eldara.elemez.configuration.ConfigurationAlarmSchedulerService;
import com.eldara.elemez.configuration.ConfigurationFileObserverService;
import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.storage.CheckForChangedStorageSizeService;
import com.eldara.elemez.system.WakefulService;
import com.eldara.elemez.system.WakefulServiceHelper;
import com.eldara.elemez.utilisation.UsageService;

public class ElemezPackageUpgradedIntentService extends WakefulService {

    private static final String TAG = "com.eldara.elemez.installer.ElemezPackageUpgradedIntentService";

    public static void start(Context context, Intent intent) {
        Logger.v(TAG, "start");

        Intent serviceIntent = new Intent(intent);
        serviceIntent.setClass(context, ElemezPackageUpgradedIntentService.class);

        WakefulServiceHelper.startWakefulService(context, serviceIntent);
    }

    protected PackageController packageController;

    public ElemezPackageUpgradedIntentService() {
        super(TAG);

        this.packageController = new PackageController(this);
    }

    protected void processIntent(Intent intent) throws Exception {
        Logger.v(TAG, "processIntent");

        if(this.elemezPackageUpdated(this, intent)) {
            Logger.v(TAG, "upgraded");

            this.checkElemezAndEnableIfNecessary();
            UsageService.start(this);
            ConfigurationFileObserverService.start(this);
            ConfigurationAlarmSchedulerService.start(this);
            CheckForChangedStorageSizeService.start(this);
        }
    }

    private void checkElemezAndEnableIfNecessary() throws PackageManager.NameNotFoundException {
        Logger.v(TAG, "checkElemezAndEnableIfNecessary");

        // disabled() reports true on any lookup error, so a failed check also leads to an enable
        // attempt.
        if (this.packageController.disabled() == true) {
            Logger.i(TAG, "elemez is disabled, enable it");
            this.packageController.enable();
        }
    }

    /**
     * Returns true only for a non-removal action whose data URI has a scheme-specific part equal
     * to this app's package name, ignoring case. For example, package:com.example.app yields
     * com.example.app, which matches only if that is getPackageName(). A null data URI gives
     * false, and a null action throws NullPointerException.
     */
    private static boolean elemezPackageUpdated(Context context, Intent intent) {
        boolean updated = false;

        // ACTION_PACKAGE_REMOVED is rejected whatever its data, so only the other package actions
        // delivered here can count as an update.
        if (intent.getAction().equalsIgnoreCase(Intent.ACTION_PACKAGE_REMOVED) == false) {
            Uri data = intent.getData();
            if (data != null) {
                if (data.getEncodedSchemeSpecificPart().equalsIgnoreCase(context.getPackageName()) == true) {
                    updated = true;
                }
            }
        }

        return updated;
    }
}
