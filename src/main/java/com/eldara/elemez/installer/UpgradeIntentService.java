/*
 * Checks on a recurring schedule whether a newer build of the app is published and, if so, builds
 * the URI to download it from. The base class drives the work and calls getDownloadUri. That
 * method asks the server for the latest version string, records the check time in shared
 * preferences and compares the result with this package's installed versionName. On any difference
 * it turns the latest version's revision into a download URL. The URL scheme depends on the device
 * API level, read through a replaceable provider.
 */
package com.eldara.elemez.installer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.eldara.elemez.configuration.Configuration;
import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.preferences.UpgradeSharedPreferences;
import com.eldara.elemez.server.Server;
import com.eldara.elemez.system.WakefulServiceHelper;

import java.util.Locale;

public class UpgradeIntentService extends UpgradeIntentServiceBase {

    private static final String TAG = "com.eldara.elemez.installer.UpgradeIntentService";
    protected Server server;
    /**
     * Preferences stored under the "LastUpdated" name, holding the time of the last server query
     * that returned.
     */
    private final UpgradeSharedPreferences lastUpdated;
    /**
     * Source of the API level used to choose https or http; it is protected, so a subclass can
     * replace it.
     */
    protected IApiLevelProvider apiLevelProvider;

    public UpgradeIntentService() {
        super(
            "com.eldara.elemez.installer.UpgradeIntentService",
            "DownloadRequest",
            "LastUpdated"
        );
        this.server = new Server(this);
        this.lastUpdated = new UpgradeSharedPreferences(this, "LastUpdated");
        this.apiLevelProvider = new ApiLevelProvider();
    }

    /*
     * Launches UpgradeIntentService through the wakeful service helper.
     */
    public static void start(Context context) {
        Logger.v(TAG, "start");
        Intent intent = new Intent(context, UpgradeIntentService.class);
        WakefulServiceHelper.startWakefulService(context, intent);
    }

    @Override
    protected Uri getDownloadUri() throws Exception {

        String latestVersionString = this.server.getLatestVersion();
        Logger.i(TAG, "latest version is " + latestVersionString);

        // Saved only after getLatestVersion returns, so a failed server call leaves the previous
        // time in place; it is saved whether or not a newer version exists.
        this.lastUpdated.save(System.currentTimeMillis());

        String currentVersionString = getCurrentVersion();
        Logger.i(TAG, "Current version is " + currentVersionString);

        /*
         * Simple string comparison.
         * Any difference between the current and latest version strings
         * marks the latest version as new.
         * */

        Uri uri = null;
        if (currentVersionString.compareTo(latestVersionString) != 0) {
            Version latestVersion = new Version(latestVersionString);
            uri = this.getDownloadUriFromVersion(latestVersion);
        }
        // Stays null when both strings are equal, meaning there is no URI to download.
        return uri;
    }

    @Override
    protected long RecurringInterval() {
        // 1000 * 60 * 60 * 6 = 21,600,000 ms, or six hours; the product fits in an int before it
        // widens to long.
        return 1000 * 60 * 60 * 6;
    }

    protected Uri getDownloadUriFromVersion(Version version) {

        String protocol = this.supportsSSLDownloads() ? "https" : "http";

        Configuration configuration = new Configuration(this);
        String url = String.format(
                Locale.US,
                "%s://%s/android/%d/elemez.apk",
                protocol,
                configuration.getDownloadURL(),
                version.getRevision()
        );

        Logger.i(TAG, String.format("getDownloadUrl: %s", url));

        return Uri.parse(url);
    }

    private String getCurrentVersion() throws Exception {
        PackageManager packageManager = this.getPackageManager();
        // Flag 0 asks for no extra package data, since only versionName is read; a
        // NameNotFoundException propagates to the caller as an Exception.
        PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
        return packageInfo.versionName;
    }

    private boolean supportsSSLDownloads() {
        // True from API 14 (Ice Cream Sandwich) upward; older devices build a plain http URL.
        return this.apiLevelProvider.getApiLevel() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

}
