/*
 * Gathers device details and hands them to SubmitService for "citizen/details" in two passes for
 * each processed intent, unchanging first and then changing. The intent's action picks the flags:
 * boot, a package being added, removed or replaced, or anything else. Boot and package actions
 * send at once. Other intents send only when that pass's own one-day throttle allows.
 */
package com.eldara.elemez.details;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.server.SubmitService;
import com.eldara.elemez.system.RegisteredDeviceWakefulService;
import com.eldara.elemez.system.ServiceThrottle;
import com.eldara.elemez.system.WakefulServiceHelper;

public class DetailsIntentService extends RegisteredDeviceWakefulService {

	private static final String TAG = DetailsIntentService.class.getName();

	protected DetailsCollector detailsCollector;
	protected ServiceThrottle unchangingServiceThrottle;
	protected ServiceThrottle changingServiceThrottle;
	
	public DetailsIntentService() {
		super(TAG);
		detailsCollector = new DetailsCollector(this);

		// one day
		unchangingServiceThrottle = new ServiceThrottle(this, TAG + ".unchanging", AlarmManager.INTERVAL_DAY);
		// This throttle's key is plain TAG, while the unchanging throttle appends ".unchanging",
		// so the two passes keep separate last-run times.
		changingServiceThrottle = new ServiceThrottle(this, TAG, AlarmManager.INTERVAL_DAY);
	}

	public static void start(Context context) {
		Intent intent = new Intent();
		// An empty Intent has no action, so it collects All flags and is subject to the throttles.
		start(context, intent);
	}

	public static void start(Context context, Intent intent) {
		Logger.v(TAG, "start");

		// Copies the caller's Intent so that setClass leaves the original unchanged.
		Intent startIntent = new Intent(intent);
		startIntent.setClass(context, DetailsIntentService.class);
		WakefulServiceHelper.startWakefulService(context, startIntent);
	}	

	@Override
	protected void onProcessIntent(Intent intent) {
		processUnchangingDetails(intent);
		processChangingDetails(intent);
	}
	
	private void processUnchangingDetails(Intent intent) {
		int detailsFlags = getDetailsFlagsFromIntent(intent);
		// Only boot (flags 3) and other intents (15) reach this branch; package actions (8) skip
		// it, and collection then uses Unchanging alone.
		if((detailsFlags & IDetailsProvider.Unchanging) == IDetailsProvider.Unchanging) {
			// When the intent submits immediately, the throttle is never called, so its last-run
			// time stays as it was.
			if(shouldSubmitImmediately(intent) || unchangingServiceThrottle.canProceedAndSetLastRun()) {
				SubmitService.start(this, "citizen/details", detailsCollector.getDetails(IDetailsProvider.Unchanging).getElements(), true);
			}
		}
	}
	
	private void processChangingDetails(Intent intent) {
		int detailsFlags = getDetailsFlagsFromIntent(intent);
		// Clearing bit 1 turns boot's 3 into 2 and All's 15 into 14, and leaves a package action's
		// 8 as 8.
		detailsFlags &= ~IDetailsProvider.Unchanging; 
		
		if(shouldSubmitImmediately(intent) || changingServiceThrottle.canProceedAndSetLastRun()) {
			SubmitService.start(this, "citizen/details", detailsCollector.getDetails(detailsFlags).getElements(), false);
		}
	}
	
	private int getDetailsFlagsFromIntent(Intent intent) {
		return bootCompletedAction(intent) ? IDetailsProvider.Unchanging | IDetailsProvider.InfrequentChanging : 
		applicationChangedAction(intent) ?  IDetailsProvider.ApkDetails :
		IDetailsProvider.All;  
	}
	
	private static boolean shouldSubmitImmediately(Intent intent) {
		return bootCompletedAction(intent) || applicationChangedAction(intent);
	}
	
	private static boolean bootCompletedAction(Intent intent) {
		String action = intent.getAction();
		return action != null && action.equalsIgnoreCase("android.intent.action.BOOT_COMPLETED");
	}
	
	private static boolean applicationChangedAction(Intent intent) {
		String action = intent.getAction();
		return action != null && 
		(action.equalsIgnoreCase("android.intent.action.PACKAGE_ADDED") || 
		 action.equalsIgnoreCase("android.intent.action.PACKAGE_REMOVED") ||
		 action.equalsIgnoreCase("android.intent.action.PACKAGE_REPLACED"));
	}
}
