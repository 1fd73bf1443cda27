package com.eldara.elemez.networkInformation;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.storage.IStoreReader;
import com.eldara.elemez.storage.UtcStoreReader;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite table of Wi-Fi readings keyed by utc, held until they are submitted.
 */
public class NetworkInformationStore {

    /**
     * Uses the collecting service's tag, so store log lines appear under that service.
     */
    private static final String TAG = NetworkInformationService.class.getName();
    private final IStoreReader<NetworkInformation> storeReader;
    private final SQLiteOpenHelper openHelper;

    public NetworkInformationStore(SQLiteOpenHelper openHelper) {

        this.storeReader = new UtcStoreReader<>(openHelper, "networkInformation");
        this.openHelper = openHelper;
    }

    public void add(long utc, String dnsName, String ssid, String bssid, String ipAddress) {

        SQLiteDatabase db = this.openHelper.getWritableDatabase();
        try {
            // utc is the primary key, so OR IGNORE silently drops a second reading from the same
            // millisecond instead of failing.
            String sql = "INSERT OR IGNORE INTO networkInformation (utc, dns, ssid, bssid, ip)"
                    + " VALUES (?, ?, ?, ?, ?)"
                    + ";";

            // values are bound, since the SSID is chosen by whoever runs the access point
            db.execSQL(sql, new Object[]{utc, dnsName, ssid, bssid, ipAddress});
        } finally {
            // The database is opened and closed on every add.
            db.close();
        }
    }

    public static void create(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE networkInformation (utc INTEGER PRIMARY KEY ASC, dns TEXT, ssid TEXT, bssid TEXT, ip TEXT);");
    }

    /**
     * Returns null when the reader yields no cursor. Otherwise it returns a list, which may be
     * empty.
     */
    public List<NetworkInformation> getBuckets() {

        List<NetworkInformation> buckets = null;
        Cursor cursor = this.storeReader.getBuckets();
        if (cursor == null) {
            Logger.v(TAG, "getBuckets is null");
        } else {
            try {
                Logger.v(TAG, "getBuckets mapping");
                buckets = new ArrayList<>();
                while (cursor.moveToNext()) {
                    // Columns are read by position and must follow the table order: utc, dns,
                    // ssid, bssid, ip.
                    buckets.add(new NetworkInformation(cursor.getLong(0),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getString(3),
                            cursor.getString(4)));
                }
            } finally {
                cursor.close();
            }
        }

        return buckets;
    }

    public void delete(List<NetworkInformation> buckets) {

        Logger.v(TAG, "delete");
        this.storeReader.delete(buckets);
    }
}
