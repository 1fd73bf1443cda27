/*
 * Each delivered intent starts the application-usage service and then the WLAN-level service, and
 * neither receives the triggering intent. InitialisationIntentService repeats it at
 * AlarmManager.INTERVAL_FIVE_MINUTES, first running one interval after setup.
 */
package com.eldara.elemez.initialisation;

import android.app.IntentService;
import android.content.Intent;

import com.eldara.elemez.applications.UsageService;
import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.wlan.WlanLevelService;

//5 minutes
public class FiveMinutesAlarmService extends IntentService
{
	private static final String TAG =
			"com.eldara.elemez.initialisation.FiveMinutesAlarmService";

	public FiveMinutesAlarmService()
	{
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{	
		Logger.v(TAG, "onHandleIntent");

		//application usage
		UsageService.start(this);
		
		//request wlan level
		WlanLevelService.start(this);
	}
}
