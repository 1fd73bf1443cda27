/*
 * Checks daily, by way of RecurringInterval, what the server wants for the extension package.
 * getDownloadUri sends the device manufacturer, model and installed extension version to
 * Server.getExtensionVersion and acts on the reply. An empty reply or "no-extension" does nothing.
 * "remove" shuts the extension down and uninstalls it silently. "no-change" revives an extension
 * ExtensionManager reports as removed. Any other reply is parsed as the download URI, and every
 * other case returns null.
 */
package com.eldara.elemez.installer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.eldara.elemez.details.BuildDetailsProvider;
import com.eldara.elemez.extension.ExtensionManager;
import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.preferences.UpgradeSharedPreferences;
import com.eldara.elemez.server.CannotSendException;
import com.eldara.elemez.server.HttpStatusException;
import com.eldara.elemez.server.Server;
import com.eldara.elemez.system.WakefulServiceHelper;

import java.io.IOException;
import java.net.URISyntaxException;

public class UpgradeExtensionIntentService extends UpgradeIntentServiceBase {

    protected final static String ElemezExtensionPackageName = "com.eldara.elemez.extension";

    private final static String TAG = "com.eldara.elemez.installer.UpgradeExtensionIntentService";

    /**
     * The intent is explicit and carries no extras, unlike the installer services, which copy a
     * broadcast intent.
     */
    public static void start(Context context) {
        Logger.v(TAG, "start");

        Intent intent = new Intent(context, UpgradeExtensionIntentService.class);
        WakefulServiceHelper.startWakefulService(context, intent);
    }

    protected PackageInstaller packageInstaller;
    protected Server server;

    /**
     * A separate handle on the "ExtensionLastUpdated" preference, which is also passed to the base
     * class; it is stamped with the current time after each non-empty server reply.
     */
    private final UpgradeSharedPreferences lastUpdatedExtension;
    protected  BuildDetailsProvider buildDetailsProvider;
    protected SilentApkInstaller silentApkInstaller;
    protected PackageController packageController;

    public UpgradeExtensionIntentService() {
        super(TAG, "ExtensionDownloadRequest", "ExtensionLastUpdated");

        this.server = new Server(this);
        this.lastUpdatedExtension = new UpgradeSharedPreferences(this, "ExtensionLastUpdated");
        this.buildDetailsProvider = new BuildDetailsProvider(this);
        this.silentApkInstaller = new SilentApkInstaller();
        this.packageController = new PackageController(this);
    }

    protected Uri getDownloadUri() throws Exception {
        Uri result = null;

        String latestVersionUrl = this.getExtensionVersion();

        if(TextUtils.isEmpty(latestVersionUrl)) {
            Logger.v(TAG, "latest version url is null or empty");
        } else {
            // The time is saved before the reply is interpreted, so "remove", "no-change" and
            // "no-extension" all count as a completed check.
            this.lastUpdatedExtension.save(System.currentTimeMillis());
            Logger.i(TAG, "latest version url is " + latestVersionUrl);

            if(latestVersionUrl.equals("no-extension")) {
                // Do nothing, no extension
            } else if(latestVersionUrl.equals("remove")) {
                Logger.v(TAG, "getDownloadUri got remove");
                int deleteResult = this.deleteExtension();
                Logger.v(TAG, "deleteExtension returns " + deleteResult);
            } else if(latestVersionUrl.equals("no-change")) {
                // No change but may have been deleted and needs re-enabling
                if(ExtensionManager.removed(this)) {
                    ExtensionManager.markAsAvailable(this);
                    ExtensionManager.initialise(this);
                }
            } else {
                result = Uri.parse(latestVersionUrl);
            }
        }

        return result;
    }

    /**
     * DateUtils.DAY_IN_MILLIS is 86,400,000 ms.
     */
    protected long RecurringInterval() {
        return DateUtils.DAY_IN_MILLIS;
    }

    private String getExtensionVersion() throws URISyntaxException, IOException, HttpStatusException, CannotSendException {
        String manufacturer = this.buildDetailsProvider.getManufacturer();
        String model = this.buildDetailsProvider.getModel();
        String versionCode = this.getCurrentExtensionVersion();

        return this.server.getExtensionVersion(manufacturer, model, versionCode);
    }

    /**
     * Marks the extension removed, shuts it down, disables its package and then deletes it
     * silently, in that order. Returns SilentApkInstaller.delete's result, or -1 if any step
     * throws; later steps are then skipped.
     */
    private int deleteExtension() {
        Logger.v(TAG, "deleteExtension");
        int result = -1;

        try {
            ExtensionManager.markAsRemoved(this);
            ExtensionManager.shutdown(this);
            this.packageController.disableExtension();
            result = this.silentApkInstaller.delete(this, UpgradeExtensionIntentService.ElemezExtensionPackageName);
        } catch (Exception x) {
            Logger.i(TAG, x.getMessage());
        }

        return result;
    }

    /**
     * Gives the installed extension's versionName, or an empty string when the package is absent
     * or the lookup fails. The server receives that value as the current version.
     */
    private String getCurrentExtensionVersion() {
        String currentVersion = "";

        try {
            PackageManager packageManager = this.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(UpgradeExtensionIntentService.ElemezExtensionPackageName, 0);
            currentVersion = packageInfo.versionName;
        } catch(Exception x) {

        }

        return currentVersion;
    }
}
