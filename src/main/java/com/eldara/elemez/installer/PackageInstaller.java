/*
 * Installs an APK file or deletes a package by calling PackageManager's installPackage and
 * deletePackage, found by reflection at call time. Results are reported to the IOnPackageObserver
 * given at construction. Each call passes an observer adapter, PackageInstallObserver or
 * PackageDeleteObserver, that is created lazily and reused for later calls on the same instance.
 * Reflection failures surface to the caller as the declared checked exceptions.
 */
package com.eldara.elemez.installer;

import android.content.Context;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.eldara.elemez.logger.Logger;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PackageInstaller {

    private static final String TAG = "com.eldara.elemez.installer.PackageInstaller";


    /**
     * Public result codes: 1 for success and distinct negative values for each failure kind.
     */
    public static final int INSTALL_SUCCEEDED = 1;
    public static final int ELEMEZ_INSTALL_FAILURE = -2;
    public static final int DELETE_PACKAGE_FAILURE = -3;

    public static final int ANDROID_INSTALL_FAILURE = -1;

    protected IPackageInstallObserver packageInstallObserver = null;
    protected IPackageDeleteObserver packageDeleteObserver = null;
    protected IOnPackageObserver onPackageObserver;

    public PackageInstaller(IOnPackageObserver onPackageObserver) {
        this.onPackageObserver = onPackageObserver;
    }

    public void install(Context context, String filePath) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Logger.v(TAG, "install " + filePath);

        Uri packageURI = Uri.fromFile(new File(filePath));
        PackageManager packageManager = context.getPackageManager();

        Logger.v(TAG, "install " + packageURI.toString());

        int flags = this.getInstallFlags(packageManager);

        // getMethod throws NoSuchMethodException if this PackageManager lacks the four-argument
        // installPackage. The final String argument is this app's package name.
        Method installPackage = packageManager.getClass().getMethod("installPackage", Uri.class, IPackageInstallObserver.class, int.class, String.class);
        installPackage.invoke(packageManager, packageURI, this.getPackageInstallObserver(), flags, context.getPackageName());
    }

    public void delete(Context context, String packageName) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Logger.v(TAG, "delete " + packageName);

        PackageManager packageManager = context.getPackageManager();
        Method deletePackage = packageManager.getClass().getMethod("deletePackage", String.class, IPackageDeleteObserver.class, int.class);

        // Passed as deletePackage's int flags argument.
        final int DELETE_ALL_USERS = 0x00000002;

        deletePackage.invoke(packageManager, packageName, this.getPackageDeleteObserver(), DELETE_ALL_USERS);
    }

    private int getInstallFlags(PackageManager packageManager) {
        // Falls back to 2 when INSTALL_REPLACE_EXISTING cannot be read. Reflection errors are
        // logged and the fallback is kept, so install always has a flag value.
        int flags = 2;

        try {
            Class packageManagerClass = packageManager.getClass();
            Field field = packageManagerClass.getField("INSTALL_REPLACE_EXISTING");

            if(field != null) {
                flags = field.getInt(packageManager);
            }
        } catch(Exception x) {
            Logger.e(TAG, x.getMessage(), x);
        }

        return flags;
    }

    /**
     * Built on first use and reused afterwards, so every install on this instance reports to the
     * same adapter wrapping onPackageObserver.
     */
    private IPackageInstallObserver getPackageInstallObserver() {
        Logger.v(TAG, "IPackageInstallObserver");

        if(this.packageInstallObserver == null) {
            this.packageInstallObserver = new PackageInstallObserver(this.onPackageObserver);
        }

        return this.packageInstallObserver;
    }

    /**
     * Same lazy reuse as the install observer, with a separate instance for deletions.
     */
    private IPackageDeleteObserver getPackageDeleteObserver() {
        Logger.v(TAG, "getPackageDeleteObserver");

        if(this.packageDeleteObserver == null) {
            this.packageDeleteObserver = new PackageDeleteObserver(this.onPackageObserver);
        }

        return this.packageDeleteObserver;
    }
}
