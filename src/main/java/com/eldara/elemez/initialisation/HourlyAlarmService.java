/*
 * Each delivered intent starts hourly collectors in a fixed order: time check, flash storage,
 * battery snapshot, RAM, storage-size change check, configuration-file watching and GPS. Only the
 * storage-size check receives the triggering intent. InitialisationIntentService schedules it
 * every 3600000 ms (one hour), with the first trigger at setup time, and nothing is kept between
 * intents.
 */
package com.eldara.elemez.initialisation;

import android.app.IntentService;
import android.content.Intent;

import com.eldara.elemez.battery.BatterySnapshotService;
import com.eldara.elemez.configuration.ConfigurationFileObserverService;
import com.eldara.elemez.flash.FlashStorageService;
import com.eldara.elemez.gps.GpsService;
import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.ram.RamService;
import com.eldara.elemez.storage.CheckForChangedStorageSizeService;
import com.eldara.elemez.time.TimeCheckService;

//hourly
public class HourlyAlarmService extends IntentService
{
	private static final String TAG =
			"com.eldara.elemez.initialisation.HourlyAlarmService";

	public HourlyAlarmService()
	{
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{	
		Logger.v(TAG, "onHandleIntent");

		TimeCheckService.start(this);
        FlashStorageService.start(this);
        BatterySnapshotService.start(this);
		RamService.start(this);
        CheckForChangedStorageSizeService.start(this, intent);
        ConfigurationFileObserverService.start(this);
        GpsService.start(this);
	}
}
