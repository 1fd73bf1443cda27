/*
 * Persists battery snapshots in a batterySnapshot table keyed by utc and lets the submit path read
 * the whole table and then remove what it sent. Each public method opens its own database handle
 * from the helper and closes it in a finally block. getBuckets returns every row, and delete
 * removes all rows up to the newest time in the batch it is given.
 */
package com.eldara.elemez.battery;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;

public class BatterySnapshotStore {


    private final SQLiteOpenHelper openHelper;

    public BatterySnapshotStore(SQLiteOpenHelper openHelper) {
        this.openHelper = openHelper;
    }

    public static void createBatterySnapshotHourlyTable(SQLiteDatabase db) {
        // utc is the primary key, so the table holds at most one row per timestamp.
        db.execSQL("CREATE TABLE batterySnapshot (" +
                "utc INTEGER PRIMARY KEY ASC, " +
                "percentage INTEGER, " +
                "plugged INTEGER);");
    }

    public void add(long utc, int batteryPercentage, int plugged) {

        SQLiteDatabase db = openHelper.getWritableDatabase();

        try {

            // Insert-or-ignore followed by an update acts as an upsert: the first call for a given
            // utc creates a row of zeros, and every call with that utc overwrites its values.
            db.execSQL("INSERT OR IGNORE INTO batterySnapshot (utc, percentage, plugged) VALUES (" + utc + ", 0, 0);");

            db.execSQL("UPDATE batterySnapshot SET percentage = " + batteryPercentage + ", plugged = " + plugged + " where utc = " + utc + ";");

        } finally {
            db.close();
        }
    }

    public BatterySnapshot[] getBuckets() {

        BatterySnapshot[] ret;

        SQLiteDatabase db = this.openHelper.getReadableDatabase();

        try {

            ArrayList<BatterySnapshot> buckets = getBuckets(db);

            ret = new BatterySnapshot[buckets.size()];

            buckets.toArray(ret);

        } finally {

            db.close();
        }

        return ret;
    }

    private ArrayList<BatterySnapshot> getBuckets(SQLiteDatabase db) {

        ArrayList<BatterySnapshot> buckets = new ArrayList<BatterySnapshot>();

        // The query takes all columns in table order with no sort, so columns 0 to 2 are read as
        // utc, percentage and plugged.
        Cursor c = db.query("batterySnapshot", null, null, null, null, null, null);

        try {

            while (c.moveToNext()) {

                BatterySnapshot bucket = new BatterySnapshot(c.getLong(0), c.getInt(1), c.getInt(2));
                buckets.add(bucket);
            }
        }
        finally {
            c.close();
        }

        return buckets;
    }


    public void delete(BatterySnapshot[] buckets) {

        // An empty batch returns without opening the database, which also keeps the newest lookup
        // below in bounds.
        if (buckets.length == 0) {
            return;
        }

        // Sorting puts the newest snapshot last; it reorders the caller's array in place.
        Arrays.sort(buckets);

        BatterySnapshot newest = buckets[buckets.length-1];

        long from = newest.getUtc();

        SQLiteDatabase db = this.openHelper.getWritableDatabase();

        try {

            // Removes every row at or before the newest sent time, so a row with a later utc that
            // was added after the read survives for the next batch.
            String selection = "utc <= " + from;

            db.delete("batterySnapshot", selection, null);

        } finally {
            db.close();
        }
    }


}
