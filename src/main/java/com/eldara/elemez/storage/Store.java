/*
 * Owns the SQLite schema of elemez.db: it builds every metric table on a fresh install and, on
 * upgrade, runs only the steps whose schema version is newer than the stored one. The tables
 * themselves are created and dropped by the per-feature store classes. This helper only decides
 * which of those calls run and in what order, and the version constants are the shared gate.
 */
package com.eldara.elemez.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.eldara.elemez.battery.BatterySnapshotStore;
import com.eldara.elemez.battery.BatteryStore;
import com.eldara.elemez.flash.FlashStore;
import com.eldara.elemez.gps.GpsStore;
import com.eldara.elemez.networkInformation.NetworkInformationStore;
import com.eldara.elemez.ram.RamStore;
import com.eldara.elemez.wlan.WlanStore;
import com.eldara.elemez.wwan.WwanStore;

public class Store extends SQLiteOpenHelper {
    /**
     * Each constant marks the schema version that introduced one change. An upgrade step runs when
     * the stored version is below it.
     */
    protected static final int DATABASE_VERSION_UTILISATION_USAGE_HOURLY = 6;
    protected static final int DATABASE_VERSION_WLAN_HOURLY_TOTAL_ALTERED_TO_REAL = 7;
    protected static final int DATABASE_VERSION_FLASH_UTC = 8;
    protected static final int DATABASE_VERSION_RAM = 9;
    protected static final int DATABASE_VERSION_BATTERY_SNAPSHOT = 10;
    protected static final int DATABASE_VERSION_GPS = 11;
    protected static final int DATABASE_VERSION_NETWORK_INFORMATION_AND_WWAN_RAW = 12;

    /**
     * Passed to SQLiteOpenHelper, so a database that records a lower number goes through onUpgrade
     * when it is next opened. A new schema change needs a new constant, this value pointed at it,
     * and matching steps in both onCreate and onUpgrade.
     */
    protected static final int DATABASE_CURRENT_VERSION = DATABASE_VERSION_NETWORK_INFORMATION_AND_WWAN_RAW;

    public Store(Context context) {
        super(context, "elemez.db", null, DATABASE_CURRENT_VERSION);
    }

    /**
     * Runs only when the database does not exist yet and builds the full current schema directly,
     * so none of the upgrade steps apply.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        BatteryStore.createBatteryTable(db);
        WlanStore.createWlanHourlyTable(db);
        // Fully qualified because this package has its own UsageStore class, which the simple name
        // would resolve to instead.
        com.eldara.elemez.utilisation.UsageStore.createUsageHourlyTable(db);
        FlashStore.createFlashHourlyTable(db);
        BatterySnapshotStore.createBatterySnapshotHourlyTable(db);
        RamStore.create(db);
        GpsStore.create(db);
        NetworkInformationStore.create(db);
        WwanStore.create(db);
    }

    /**
     * Steps are cumulative. For example, an oldVersion of 8 skips the WLAN, utilisation and flash
     * steps, then creates the RAM, battery snapshot, GPS, network information and WWAN tables
     * (versions 9 to 12).
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        conditionallyDropWlan(db, oldVersion);

        // Below version 7 the hourly WLAN table is dropped and rebuilt rather than altered, so its
        // existing rows are lost.
        if (oldVersion < DATABASE_VERSION_WLAN_HOURLY_TOTAL_ALTERED_TO_REAL){
            WlanStore.dropWlanHourlyTable(db);
            WlanStore.createWlanHourlyTable(db);
        }

        conditionallyCreateUtilisation(db, oldVersion);
        conditionallyCreateFlash(db, oldVersion);
        conditionallyCreateRam(db, oldVersion);
        conditionallyCreateBattery(db, oldVersion);
        conditionallyCreateGps(db, oldVersion);
        conditionallyCreateNetworkInformationAndWwanRaw(db, oldVersion);
    }

    private void conditionallyDropWlan(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < DATABASE_VERSION_WLAN_HOURLY) {
            WlanStore.dropWlanTable(db);
        }
    }

    private void conditionallyCreateUtilisation(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < DATABASE_VERSION_UTILISATION_USAGE_HOURLY) {
            com.eldara.elemez.utilisation.UsageStore.createUsageHourlyTable(db);
        }
    }

    private void conditionallyCreateFlash(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < DATABASE_VERSION_FLASH_UTC) {
            FlashStore.createFlashHourlyTable(db);
        }
    }

    private void conditionallyCreateRam(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < DATABASE_VERSION_RAM) {
            RamStore.create(db);
        }
    }

    private void conditionallyCreateBattery(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < DATABASE_VERSION_BATTERY_SNAPSHOT) {
            BatterySnapshotStore.createBatterySnapshotHourlyTable(db);
        }
    }

    private void conditionallyCreateGps(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < DATABASE_VERSION_GPS) {
            GpsStore.create(db);
        }
    }

    private void conditionallyCreateNetworkInformationAndWwanRaw(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < DATABASE_VERSION_NETWORK_INFORMATION_AND_WWAN_RAW) {
            NetworkInformationStore.create(db);
            WwanStore.create(db);
        }
    }

    /**
     * Read by conditionallyDropWlan. As a compile-time constant, its position after the methods
     * makes no difference.
     */
    protected static final int DATABASE_VERSION_WLAN_HOURLY = 5;
}
