/*
 * Base for wakeful services that install an APK once the download they requested has finished.
 * processIntent acts only when a request id is stored and the broadcast's download id matches it.
 * It then resolves the local file through DownloadManagerHelper and runs the subclass preInstall
 * hook, the silent install and the postInstall hook, in that order. Afterwards it clears the
 * stored id and removes the download, whatever result the install returned.
 */
package com.eldara.elemez.installer;

import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.preferences.UpgradeSharedPreferences;
import com.eldara.elemez.system.WakefulService;

public abstract class InstallationIntentServiceBase extends WakefulService {

	private String tag;
	/**
	 * Stores the id of the single download this service waits for, kept under the requestName
	 * preference.
	 */
	private final UpgradeSharedPreferences downloadRequest;
	
	protected IApkInstaller silentApkInstaller;
	protected DownloadManagerHelper downloadManagerHelper;
	protected PackageController packageController;

	public InstallationIntentServiceBase(String tag, String requestName) {
		super(tag);
		
		this.tag = tag;
		this.silentApkInstaller = new SilentApkInstaller();
		this.downloadManagerHelper = new DownloadManagerHelper(this);
		this.downloadRequest = new UpgradeSharedPreferences(this, requestName);
		this.packageController = new PackageController(this);
	}
	
	@Override
	protected void processIntent(Intent intent) throws PackageManager.NameNotFoundException {
		// With no stored request, every completion broadcast is ignored.
		if(!downloadRequest.exists())
		{
			Logger.i(tag, "no download request available");
			return;
		}

		if(!shouldProcess(intent))
		{
			Logger.v(tag, "shouldProcess is false");
			return;
		}
		
		String apkFileName = getApkFileName();
		// A null or empty name means either the download failed, in which case its request was
		// already cleared, or no local path was found, in which case the stored request is kept.
		if(TextUtils.isEmpty(apkFileName))
		{
			Logger.i(tag, "getApkFileName returns null or empty");
			return;
		}
		
		Logger.i(tag, "download request local file name " + apkFileName);
		
		preInstall();
		installApk(apkFileName);
		postInstall();
		
		// Runs after every install attempt, so the stored id is dropped and the APK removed
		// through the download manager even when the install fails.
		clearDownloadRequest();
	}
	
	protected abstract void preInstall();
	protected abstract void postInstall();

	private boolean shouldProcess(Intent intent) {
		// Falls back to -1 when the broadcast carries no download id.
		long downloadRequestId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		Logger.v(tag, "completed download request id " + downloadRequestId);
		
		Long requestId = this.downloadRequest.get();
		Logger.v(tag, "download request id " + requestId);
		
		return downloadRequestId == requestId;
	}

	private String getApkFileName() {
		Logger.v(tag, "Get download request Id");
		long requestId = this.downloadRequest.get();
		Logger.i(tag, "download request " + requestId);

		int status = this.downloadManagerHelper.getStatus(requestId);		
		Logger.i(tag, "download request status " + status);
		
		// The failed status also covers an id the manager no longer knows, because an empty query
		// is reported as STATUS_FAILED. Clearing here stops later broadcasts from retrying it.
		if(status == DownloadManager.STATUS_FAILED)
		{
			clearDownloadRequest();
			return null;
		}
				
		return this.downloadManagerHelper.getLocalFile(requestId);
	}

	private void clearDownloadRequest() {
		long requestId = this.downloadRequest.get();
		Logger.i(tag, "resetDownloadRequest:requestId " + requestId);
		
		this.downloadRequest.clear();
		this.downloadManagerHelper.delete(requestId);
	}
	
	private int installApk(String apk) {
		Logger.v(tag, "silentApkInstaller " + apk);
		int returnCode = silentApkInstaller.install(this, apk);
		Logger.i(tag, "silentApkInstaller returnCode " + returnCode);
		
		// Success is turned into 0; any other code is logged and returned as it is.
		if (returnCode == PackageInstaller.INSTALL_SUCCEEDED)
		{
			return 0;
		}
		
		Logger.e(tag, "installApk failed " + returnCode);
		return returnCode;
	}
}
