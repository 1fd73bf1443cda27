package com.eldara.elemez.extension;

import android.content.Context;
import android.content.Intent;

import com.eldara.elemez.installer.PackageController;
import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.preferences.PreferencesRepository;

/**
 * Starts and stops the separate extension package by broadcasts addressed to it, and remembers
 * whether the extension was removed.
 */
public class ExtensionManager {
    private static final String TAG = ExtensionManager.class.getName();
    private static final String PACKAGE_NAME = "com.eldara.elemez.extension";
    private static final String REMOVED = TAG + ".REMOVED";

    public static void markAsAvailable(Context context) {
        new PreferencesRepository(context).saveBoolean(REMOVED, false);
    }

    public static void markAsRemoved(Context context) {
        new PreferencesRepository(context).saveBoolean(REMOVED, true);
    }

    public static boolean removed(Context context) {
        return new PreferencesRepository(context).getBoolean(REMOVED);
    }

    public static void initialise(Context context) {
        Logger.v(TAG, "initialise");
        if (!removed(context) && new PackageController(context).extensionInstalled(context)) {
            send(context, "elemez.intent.action.ExtensionInitialise");
        }
    }

    public static void shutdown(Context context) {
        Logger.v(TAG, "shutdown");
        send(context, "elemez.intent.action.ExtensionShutdown");
    }

    private static void send(Context context, String action) {
        Intent intent = new Intent(action);
        intent.setPackage(PACKAGE_NAME);
        context.sendBroadcast(intent);
    }
}
