/*
 * Receives the platform's package-install callback and passes the package name and return code to
 * the observer given at construction; with a null observer the callback does nothing.
 */
package com.eldara.elemez.installer;

import android.content.pm.IPackageInstallObserver;
import android.os.RemoteException;

public class PackageInstallObserver extends IPackageInstallObserver.Stub {

    protected IOnPackageObserver onPackageInstalled;

    public PackageInstallObserver(IOnPackageObserver onPackageInstalled) {
        this.onPackageInstalled = onPackageInstalled;
    }

    @Override
    public void packageInstalled(String packageName, int returnCode) throws RemoteException {
        if (this.onPackageInstalled != null) {
            this.onPackageInstalled.installed(packageName, returnCode);
        }
    }
}
