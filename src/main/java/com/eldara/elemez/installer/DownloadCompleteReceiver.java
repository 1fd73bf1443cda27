/*
 * Starts the installation work when a download-complete broadcast arrives by handing the intent to
 * both installation services, which each decide whether the download is theirs.
 */
package com.eldara.elemez.installer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eldara.elemez.logger.Logger;

public class DownloadCompleteReceiver extends BroadcastReceiver {
	
	private final static String TAG = "com.eldara.elemez.installer.DownloadCompleteReceiver";
	
	public DownloadCompleteReceiver() {
		super();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.v(TAG, "onReceive");
		
		// Each non-null intent goes to both services unchanged, and each one compares the intent's
		// download id with its own stored request.
		if(intent != null) {
			InstallationIntentService.start(context, intent);
			InstallationExtensionIntentService.start(context, intent);
		}
	}

}
