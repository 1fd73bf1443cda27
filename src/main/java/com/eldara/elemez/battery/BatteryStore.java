/*
 * Keeps the raw battery level history in a battery table with no key. BatteryLevelService appends
 * to it, and BatteryStatsService reads and prunes it. Every method opens its own handle from the
 * helper and closes it in a finally block, so calls never share a connection.
 */
package com.eldara.elemez.battery;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class BatteryStore {

    private SQLiteOpenHelper openHelper;

    public BatteryStore(SQLiteOpenHelper openHelper) {
        this.openHelper = openHelper;
    }

    public static void createBatteryTable(SQLiteDatabase db) {

        // The table has no primary key or index, so duplicate readings are kept as separate rows.
        String createBatteryTable = "CREATE TABLE battery (utc INTEGER, level INTEGER, status INTEGER);";
        db.execSQL(createBatteryTable);
    }

    public void addBatteryLevel(BatteryLevel batteryLevel) throws Exception {

        SQLiteDatabase db = null;

        try {

            db = this.openHelper.getWritableDatabase();

            ContentValues cv = new ContentValues(2);
            cv.put("utc", batteryLevel.getUtc());
            cv.put("level", batteryLevel.getLevel());
            cv.put("status", batteryLevel.getStatus());

            db.insert("battery", null, cv);
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Returns an empty list when the table is empty.
     */
    public ArrayList<BatteryLevel> getBatteryLevels(int limit) throws Exception {

        ArrayList<BatteryLevel> ret = new ArrayList<BatteryLevel>();

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {

            db = this.openHelper.getReadableDatabase();

            // Rows come newest first, capped at limit, with all columns in table order, so indexes
            // 0 to 2 map to utc, level and status.
            cursor = db.query("battery", null, null, null, null, null, "utc DESC", String.valueOf(limit));

            while (cursor.moveToNext()) {

                long utc = cursor.getLong(0);
                int level = cursor.getInt(1);
                int status = cursor.getInt(2);
                BatteryLevel bl = new BatteryLevel(utc, level, status);

                ret.add(bl);
            }
        } finally {

            if (db != null) {
                if (cursor != null) {
                    cursor.close();
                }

                db.close();
            }
        }

        return ret;
    }

    public void delete(long before) throws Exception {

        SQLiteDatabase db = null;

        try {

            db = this.openHelper.getWritableDatabase();

            // The strict less-than keeps a reading stamped exactly at the cutoff, and the time is
            // bound as a query parameter rather than joined into the SQL string.
            db.delete("battery", "utc < ?", new String[]{String.valueOf(before)});

        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

}
