/*
 * Turns this app's broadcast receivers on or off as a group, reports their state, and enables or
 * disables the whole extension package. Receivers come from the PackageManager GET_RECEIVERS
 * listing of this package. The boot, app-changed and download-complete receivers are on an
 * exclusion list and are never toggled. disabled() still inspects every receiver, excluded ones
 * included, so it can report a state that enable and disable never change.
 */
package com.eldara.elemez.installer;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.receivers.AppChangedReceiver;
import com.eldara.elemez.receivers.BootCompletedReceiver;

import java.util.ArrayList;

public class PackageController {

    private static final String TAG = "com.eldara.elemez.installer.PackageController";

    /**
     * Fully qualified class names matched exactly against ActivityInfo.name; a receiver on this
     * list is skipped by both enable and disable.
     */
    private ArrayList<String> excludedReceivers;
    private Context  context;

    public PackageController(Context context) {
        this.context = context;

        this.excludedReceivers = new ArrayList<String>();
        this.excludedReceivers.add(BootCompletedReceiver.class.getName());
        this.excludedReceivers.add(AppChangedReceiver.class.getName());
        this.excludedReceivers.add(DownloadCompleteReceiver.class.getName());
    }

    public void disable() {
        Logger.v(TAG, "disable");

        // Errors, such as the package lookup failing, are logged and swallowed; callers learn the
        // outcome only by calling disabled() afterwards.
        try {
            this.setReceiversEnabledSetting(false);
        } catch (Exception x) {
            Logger.e(TAG, x.getMessage());
        }
    }

    public void enable() {
        Logger.v(TAG, "enable");

        try {
            this.setReceiversEnabledSetting(true);
        } catch (Exception x) {
            Logger.e(TAG, x.getMessage());
        }
    }

    /**
     * Returns true as soon as any receiver, excluded ones included, is explicitly
     * COMPONENT_ENABLED_STATE_DISABLED. Receivers in the default or enabled state count as
     * enabled. Any exception, including iterating a null receivers array, leaves the result true,
     * so a failed check reads as disabled.
     */
    public boolean disabled() {
        Logger.v(TAG, "disabled");
        boolean disabled = true;

        try {
            PackageManager packageManager = this.context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS | PackageManager.GET_DISABLED_COMPONENTS);

            for(ActivityInfo activityInfo : packageInfo.receivers) {
                int componentEnabledSetting = packageManager.getComponentEnabledSetting(new ComponentName(this.context, activityInfo.name));

                if(componentEnabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                    Logger.i(TAG, "elemez is disabled");
                    return disabled;
                }
            }

            disabled = false;
            Logger.i(TAG, "elemez is enabled");
        } catch (Exception x) {
            Logger.e(TAG, x.getMessage());
        }

        return disabled;
    }

    /**
     * Tests presence only, by looking up the extension package with the context argument rather
     * than the stored one, and says nothing about whether that package is enabled.
     */
    public boolean extensionInstalled(Context context) {
        Logger.v(TAG, "extensionInstalled");

        boolean installed = true;
        PackageManager packageManager = context.getPackageManager();

        try
        {
            packageManager.getPackageInfo("com.eldara.elemez.extension", PackageManager.GET_ACTIVITIES);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            installed = false;
        }

        return installed;
    }

    public void disableExtension() {
        Logger.v(TAG, "disableExtension");
        this.setApplicationEnabledSetting("com.eldara.elemez.extension", PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    public void enableExtension() {
        Logger.v(TAG, "enableExtension");
        this.setApplicationEnabledSetting("com.eldara.elemez.extension", PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    /**
     * Acts on the whole named package. DONT_KILL_APP keeps processes running while the state
     * changes. Exceptions, such as an unknown package name, are logged at info level and ignored.
     */
    private void setApplicationEnabledSetting(String packageName, int state) {
        Logger.v(TAG, "setApplicationEnabledSetting");

        try {
            this.context.getPackageManager().setApplicationEnabledSetting(packageName, state, PackageManager.DONT_KILL_APP);
        } catch (Exception x) {
            Logger.i(TAG, x.getMessage());
        }
    }

    private void setReceiversEnabledSetting(boolean enable) throws PackageManager.NameNotFoundException {
        Logger.v(TAG, "setReceiversEnabledSetting, enable: " + enable);

        // Sets explicit ENABLED or DISABLED states; neither value restores the manifest default.
        int flag = enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;

        PackageManager packageManager = this.context.getPackageManager();
        ActivityInfo[] receivers = this.getReceivers();

        for(ActivityInfo activityInfo : receivers) {
            ComponentName componentName = new ComponentName(this.context, activityInfo.name);
            // DONT_KILL_APP stops the platform from killing this app's own process when its
            // components change state.
            packageManager.setComponentEnabledSetting(componentName, flag, PackageManager.DONT_KILL_APP);
        }
    }

    private ActivityInfo[] getReceivers() throws PackageManager.NameNotFoundException {
        Logger.v(TAG, "getReceivers");

        PackageManager packageManager = this.context.getPackageManager();
        PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS | PackageManager.GET_DISABLED_COMPONENTS);

        ActivityInfo[] receivers;

        // A package without receivers yields an empty array, so setReceiversEnabledSetting loops
        // zero times and changes nothing.
        if(packageInfo.receivers == null) {
            receivers = new ActivityInfo[0];
        } else {
            ArrayList<ActivityInfo> filtered = new ArrayList<ActivityInfo>();

            for(ActivityInfo activityInfo : packageInfo.receivers) {
                if(this.isExcludedReceiver(activityInfo) == false) {
                    filtered.add(activityInfo);
                }
            }

            receivers = filtered.toArray(new ActivityInfo[filtered.size()]);
        }

        return receivers;
    }

    private boolean isExcludedReceiver(ActivityInfo activityInfo) {
        return this.excludedReceivers.contains(activityInfo.name);
    }
}
