/*
 * Supplies the InstallationIntentServiceBase hooks for the separate extension package. preInstall
 * disables the extension if it is present. postInstall enables it, marks it available and
 * initialises ExtensionManager.
 */
package com.eldara.elemez.installer;

import android.content.Context;
import android.content.Intent;

import com.eldara.elemez.extension.ExtensionManager;
import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.system.WakefulServiceHelper;

public class InstallationExtensionIntentService extends InstallationIntentServiceBase {

    private final static String TAG = "com.eldara.elemez.installer.InstallationExtensionIntentService";

    public static void start(Context context, Intent intent) {
        Logger.v(TAG, "start");

        Intent serviceIntent = new Intent(intent);
        serviceIntent.setClass(context, InstallationExtensionIntentService.class);

        WakefulServiceHelper.startWakefulService(context, serviceIntent);
    }

    public InstallationExtensionIntentService() {
        // Uses the "ExtensionDownloadRequest" key, the same one UpgradeExtensionIntentService
        // passes, while InstallationIntentService passes "DownloadRequest".
        super(TAG, "ExtensionDownloadRequest");
    }

    protected void preInstall() {
        Logger.i(TAG, "disableElemezExtension");
        // Any failure is logged and ignored, so preInstall always returns normally even when the
        // extension is missing.
        try {
            if (this.packageController.extensionInstalled(this) == true) {
                this.packageController.disableExtension();
            }
        } catch (Exception x) {
            Logger.i(TAG, x.getMessage());
        }
    }

    protected void postInstall() {
        Logger.i(TAG, "postInstall");

        // enableElemezExtension swallows its errors, so marking the extension available and
        // initialising it still run even if enabling failed.
        this.enableElemezExtension();

        ExtensionManager.markAsAvailable(this);

        ExtensionManager.initialise(this);
    }

    private void enableElemezExtension() {
        Logger.i(TAG, "enableElemezExtension");
        try {
            this.packageController.enableExtension();
        } catch (Exception x) {
            Logger.i(TAG, x.getMessage());
        }
    }
}
