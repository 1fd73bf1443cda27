/*
 * Turns asynchronous install and delete requests into blocking calls. The constructor gives
 * PackageInstaller an observer that puts each result code into one of two queues, and install or
 * delete starts the operation and then waits on the matching queue. Codes are taken in the order
 * they arrive, and nothing ties a code to the request that caused it.
 */
package com.eldara.elemez.installer;

import android.content.Context;

import com.eldara.elemez.logger.Logger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class SilentApkInstaller implements IApkInstaller {

    private static final String TAG = SilentApkInstaller.class.getName();
    /**
     * These queues are unbounded, so an offer from the callback succeeds at once and does not hold
     * up the callback thread.
     */
    private BlockingQueue<Integer> deleteBlockingQueue = new LinkedBlockingQueue<Integer>();
    private BlockingQueue<Integer> installBlockingQueue = new LinkedBlockingQueue<Integer>();
    protected IOnPackageObserver onPackageInstalled;
    protected PackageInstaller packageInstaller;

    public SilentApkInstaller(){
        onPackageInstalled = new IOnPackageObserver() {
            @Override
            public void installed(String packageName, int result) {
                Logger.i(TAG, "Silent install result " + result);
                installBlockingQueue.offer(result);
            }

            @Override
            public void deleted(String packageName, int result) {
                Logger.i(TAG, "Silent delete result " + result);
                deleteBlockingQueue.offer(result);
            }
        };
        packageInstaller = new PackageInstaller(onPackageInstalled);
    }

    @Override
    public int install(final Context context, final String apkLocation) {
        Logger.v(TAG, "install " + apkLocation);
        int result = -1;
        try {
            packageInstaller.install(context, apkLocation);
            // take blocks until the observer's installed callback offers a code. An interruption
            // here lands in the catch and returns ELEMEZ_INSTALL_FAILURE.
            result = installBlockingQueue.take();
        }
        catch(Exception ex){
            Logger.e(TAG, ex.getMessage(), ex);
            result = PackageInstaller.ELEMEZ_INSTALL_FAILURE;
        }
        return result;
    }

    public int delete(final Context context, final String packagename) {
        Logger.v(TAG, "delete " + packagename);
        int result = -1;
        try {
            packageInstaller.delete(context, packagename);
            // Same wait as install, but on the delete queue. Any exception, including one from
            // starting the delete, returns DELETE_PACKAGE_FAILURE.
            result = deleteBlockingQueue.take();
        }
        catch(Exception ex){
            Logger.e(TAG, ex.getMessage(), ex);
            result = PackageInstaller.DELETE_PACKAGE_FAILURE;
        }
        return result;
    }


}
