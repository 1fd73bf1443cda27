package com.eldara.elemez.gps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.storage.Store;

/**
 * Stores the passive location updates requested by InitialisationIntentService.
 */
public class LocationUpdatedReceiver extends BroadcastReceiver {

	private final static String TAG = LocationUpdatedReceiver.class.getName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.v(TAG, "onReceive");
		// Provider enabled/disabled broadcasts carry no location.
		Location location = intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
		if (location != null) {
			new GpsStore(new Store(context)).add(location);
		}
	}
}
