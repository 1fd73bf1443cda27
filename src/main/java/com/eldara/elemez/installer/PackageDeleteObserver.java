/*
 * Receives the platform's package-deletion callback through the Binder stub, logs the package name
 * and return code, and passes both on to the observer given at construction, if there is one.
 */
package com.eldara.elemez.installer;

import android.content.pm.IPackageDeleteObserver;
import android.os.RemoteException;

import com.eldara.elemez.logger.Logger;

public class PackageDeleteObserver extends IPackageDeleteObserver.Stub {

    private static final String TAG = PackageDeleteObserver.class.getName();

    /**
     * May be null, and then deletions are only logged.
     */
    protected IOnPackageObserver onPackageDeleted;

    public PackageDeleteObserver(IOnPackageObserver onPackageDeleted) {
        this.onPackageDeleted = onPackageDeleted;
    }

    @Override
    public void packageDeleted(String packageName, int returnCode) throws RemoteException {
        Logger.i(TAG, "packageDeleted " + packageName + " " + returnCode);
        if (this.onPackageDeleted != null) {
            Logger.i(TAG, "this.onPackageDeleted not null");
            this.onPackageDeleted.deleted(packageName, returnCode);
        }
    }
}
