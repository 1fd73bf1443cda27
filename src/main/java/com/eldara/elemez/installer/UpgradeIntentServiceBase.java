/*
 * Base for wakeful services that decide on each intent whether to start an upgrade download, and
 * if so enqueue it with DownloadManager and store the returned request id. processIntent first
 * runs shouldSkip, which requires a token file, a stored token, the INSTALL_PACKAGES permission
 * and an elapsed check interval. Even then, an earlier download that is still pending blocks a new
 * one. Subclasses supply the download URI and the recurring interval, and the two preference keys
 * passed in decide where the request id and the last-update time are kept.
 */
package com.eldara.elemez.installer;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;

import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.preferences.Token;
import com.eldara.elemez.preferences.UpgradeSharedPreferences;
import com.eldara.elemez.system.Permission;
import com.eldara.elemez.system.WakefulService;
import com.eldara.elemez.token.TokenFileProvider;

public abstract class UpgradeIntentServiceBase extends WakefulService {

    /**
     * One minute in milliseconds, used as the check interval when the token is a build token.
     */
    private static final long INTERVAL_MINUTE = 60 * 1000;
    private final UpgradeSharedPreferences downloadRequest;
    protected DownloadManagerHelper downloadManagerHelper;
    protected Token token;
    protected TokenFileProvider tokenFileProvider;
    protected Permission permission;
    private final UpgradeSharedPreferences lastUpdated;
    // set in constructors descendent
    private String tag;

    public UpgradeIntentServiceBase(String tag, String downloadKey, String lastUpdatedKey) {
        super(tag);
        this.tag = tag;
        this.downloadManagerHelper = new DownloadManagerHelper(this);
        this.token = new Token(this);
        this.tokenFileProvider = new TokenFileProvider();
        this.permission = new Permission(this);
        this.downloadRequest = new UpgradeSharedPreferences(this, downloadKey);
        this.lastUpdated = new UpgradeSharedPreferences(this, lastUpdatedKey);
    }

    @Override
    protected void processIntent(final Intent intent) throws Exception {

        if (!shouldSkip()) {
            Uri uri = getDownloadUri();
            if (uri == null) {
                Logger.i(tag, "downloadUri is null");
            } else {
                // Reached only when every skip condition passed and no earlier request is still
                // pending; an exception from enqueueing propagates out of processIntent.
                long downloadRequestId = download(uri);
                Logger.i(tag, "Download request id " + downloadRequestId);
                // Saving the id lets a later run find this download through isDownloadingUpdate.
                downloadRequest.save(downloadRequestId);
            }
        }
    }

    private boolean shouldSkip() {
        // TODO Refactor into return
        boolean skip = true;
        // Every branch before the last leaves skip true, so the first condition that fails ends
        // the check.
        if (!tokenFileProvider.exists()) {
            Logger.v(tag, "skipping (no file token)");
        } else if (token.get() == null) {
            Logger.v(tag, "skipping (no token)");
        } else if (!permission.isGranted(Manifest.permission.INSTALL_PACKAGES)) {
            Logger.v(tag, "skipping (INSTALL_PACKAGES permission denied)");
        } else if (!isUpdateCheckDue()) {
            Logger.v(tag, "Checking for update check due");
        } else {
            Logger.v(tag, "Checking for scheduled downloads");
            // With all conditions met, the run is skipped only while an earlier download is still
            // pending.
            skip = isDownloadingUpdate();
        }
        return skip;
    }

    private long download(final Uri uri) throws Exception {
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // Keeps the download out of the Downloads UI and the notification bar.
        request.setVisibleInDownloadsUi(false);
        request.setShowRunningNotification(false);
        return downloadManagerHelper.enqueue(request);
    }

    private boolean isUpdateCheckDue() {
        // TODO Refactor into return
        boolean due;
        // No stored time counts as due, so the first run always goes on to check.
        if (!lastUpdated.exists()) {
            due = true;
        } else {
            long time = lastUpdated.get();
            due = hasIntervalElapsed(time);
        }
        return due;
    }

    private boolean hasIntervalElapsed(long time) {
        // For example, a stored time of 100000 ms with the current time at 160000 gives 60000,
        // which meets a build token's one-minute interval exactly.
        long elapsed = System.currentTimeMillis() - time;
        long interval = getCheckInterval();
        return elapsed >= interval;
    }

    private long getCheckInterval() {
        return token.isBuildToken() ? INTERVAL_MINUTE : RecurringInterval();
    }

    private boolean isDownloadingUpdate() {
        boolean pending = false;
        if (downloadRequest.exists()) {
            long downloadRequestId = downloadRequest.get();
            // A request that is no longer pending has its id cleared and is passed to
            // downloadManagerHelper.delete, so the next due check can enqueue a fresh download.
            if (downloadManagerHelper.pendingRequest(downloadRequestId)) {
                pending = true;
            } else {
                downloadRequest.clear();
                downloadManagerHelper.delete(downloadRequestId);
            }
        }
        return pending;
    }

    protected abstract Uri getDownloadUri() throws Exception;

    protected abstract long RecurringInterval();
}
