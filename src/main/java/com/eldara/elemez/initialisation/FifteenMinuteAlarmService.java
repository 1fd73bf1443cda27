/*
 * Each delivered intent starts the traffic service and then the battery-level service, and both
 * receive the triggering intent. InitialisationIntentService schedules this every 900000 ms
 * (fifteen minutes), with the first run one interval after setup.
 */
package com.eldara.elemez.initialisation;

import android.app.IntentService;
import android.content.Intent;

import com.eldara.elemez.battery.BatteryLevelService;
import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.traffic.TrafficService;

//15 mins
public class FifteenMinuteAlarmService extends IntentService
{
	private static final String TAG =
			"com.eldara.elemez.initialisation.FifteenMinuteAlarmService";

	public FifteenMinuteAlarmService()
	{
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{	
		Logger.v(TAG, "onHandleIntent");

		TrafficService.start(this, intent);
        BatteryLevelService.start(this, intent);
	}
}
