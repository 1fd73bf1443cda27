/*
 * Pushes batch-upload settings to the Reyna store: whether batch upload is allowed according to
 * the configuration file, and the server's batch endpoint. It is started through
 * WakefulServiceHelper with a copy of the caller's intent, and processing does not read that
 * intent's contents.
 */
package com.eldara.elemez.server;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.eldara.elemez.configuration.ConfigurationFile;
import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.system.WakefulService;
import com.eldara.elemez.system.WakefulServiceHelper;
import com.eldara.reyna.services.StoreService;

import java.net.URI;
import java.net.URISyntaxException;

public class ReynaConfigurationIntentService extends WakefulService {

	private static final String TAG = "com.eldara.elemez.server.ReynaConfigurationIntentService";
	
	protected ConfigurationFile configurationFile;
	
	public ReynaConfigurationIntentService() {
		super(TAG);
		this.configurationFile = new ConfigurationFile();
	}
	
	public static void start(Context context) {
		start(context, new Intent());
	}
	
	public static void start(Context context, Intent originalIntent) {
		Logger.v(TAG, "start");
		Intent intent = new Intent(originalIntent);
		intent.setClass(context, ReynaConfigurationIntentService.class);
		WakefulServiceHelper.startWakefulService(context, intent);
	}
	

	@Override
	protected void processIntent(Intent intent) throws Exception {
		Logger.v(TAG, "processIntent");
		// batch upload interval: one hour in milliseconds
		StoreService.setBatchUploadConfiguration(
				this,
				this.configurationFile.getBatchUploadAllowed(),
				getBatchUploadUrl(),
				DateUtils.HOUR_IN_MILLIS);
	}

	private URI getBatchUploadUrl() throws URISyntaxException {
		// Builds the URI with the Server helper for "batch"; a URISyntaxException propagates out
		// of processIntent, so nothing is stored in that case.
		return new Server(this).getUri("batch");
	}
}
