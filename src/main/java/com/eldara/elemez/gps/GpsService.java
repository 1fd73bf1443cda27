package com.eldara.elemez.gps;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.eldara.elemez.configuration.ConfigurationFile;
import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.preferences.PreferencesRepository;
import com.eldara.elemez.storage.Store;
import com.eldara.elemez.system.WakefulService;
import com.eldara.elemez.system.WakefulServiceHelper;

public class GpsService extends WakefulService {
    private static final String TAG = GpsService.class.getName();
    private static final String LAST_STORED = "GPS_LAST_STORED";
    protected GpsStore store;
    protected ConfigurationFile configurationFile;

    public GpsService() {
        super(TAG);

        this.store = new GpsStore(new Store(this));
        this.configurationFile = new ConfigurationFile();
    }

    public static void start(Context context) {
        Logger.v(TAG, "start");

        Intent intent = new Intent();
        intent.setClass(context, GpsService.class);
        WakefulServiceHelper.startWakefulService(context, intent);
    }

    @Override
    protected void processIntent(Intent intent) {
        if (!this.configurationFile.getGpsCollectionAllowed()) {
            Logger.v(TAG, "gps collection not allowed");
            return;
        }

        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        PreferencesRepository preferences = new PreferencesRepository(this);
        // a fix stored before, and maybe submitted and deleted since, is not stored again
        if (location != null && location.getTime() > preferences.getLong(LAST_STORED, 0)) {
            this.store.add(location);
            preferences.saveLong(LAST_STORED, location.getTime());
        }
    }
}
