/*
 * Keeps one wlanHourly row per hour, holding the summed level and the reading count. addToHourly
 * creates or updates the row for a reading's hour, getBuckets returns the rows for hours before a
 * given time, and delete removes rows up to the latest hour in a batch. Every public method opens
 * its own database from openHelper and closes it in a finally block. The static methods create and
 * drop tables on a database that the caller supplies. Values are built into the SQL as text rather
 * than bound as arguments.
 */
package com.eldara.elemez.wlan;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.eldara.elemez.system.Clock;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A store class for wlan level information. Wlan level information is stored and
 * aggregated into hourly buckets which are then submitted to the server.
 */
public class WlanStore {

	private SQLiteOpenHelper openHelper;

	public WlanStore(SQLiteOpenHelper openHelper) {
		this.openHelper = openHelper;
	}

	/**
	 * Creates the wlanHourly table.
	 * 
	 * @param db
	 *            a writable SQLiteDatabase
	 */
	public static void createWlanHourlyTable(SQLiteDatabase db) {
		// The hour is the primary key, so there is at most one row per hour string.
		db.execSQL("CREATE TABLE wlanHourly (hour TEXT PRIMARY KEY ASC, total REAL, count INTEGER);");
	}

	/**
	 * Drops the wlan table.
	 * 
	 * @param db
	 *            a writable SQLiteDatabase
	 */
	public static void dropWlanTable(SQLiteDatabase db) {
		// Drops a table named wlan, which is a different table from wlanHourly.
		db.execSQL("DROP TABLE IF EXISTS wlan;");
	}

	/**
	 * Drops the wlanHourly table.
	 * 
	 * @param db
	 *            a writable SQLiteDatabase
	 */
	public static void dropWlanHourlyTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS wlanHourly;");
	}

	/**
	 * Adds information to the hourly buckets.
	 * 
	 * @param utc
	 *            the utc of the reading.
	 * @param level
	 *            the level
	 */
	public void addToHourly(long utc, double level) {
		SQLiteDatabase db = openHelper.getWritableDatabase();

		try {
			String hour = Clock.getHour(utc);

			// INSERT OR IGNORE makes sure the hour's row exists with zeros and leaves an existing
			// row as it is. The UPDATE that follows can then always add to it.
			db.execSQL("INSERT OR IGNORE INTO wlanHourly (hour, total, count) VALUES (\"" + hour + "\", 0, 0);");
			// For example, readings of 2.7 and 3.1 in the same hour leave total 5.8 and count 2.
			db.execSQL("UPDATE wlanHourly SET total = total + " + level
					+ ", count = count + 1 where hour = \"" + hour + "\";");
		} finally {
			db.close();
		}
	}

	/**
	 * Gets all hourly buckets before the hour of the specified utc.
	 * 
	 * @param utc
	 *            the utc.
	 * @return an array of hourly buckets
	 */
	public WlanHourly[] getBuckets(long utc) {
		SQLiteDatabase db = openHelper.getReadableDatabase();

		try {
			ArrayList<WlanHourly> buckets = getBuckets(db, utc);

			WlanHourly[] ret = new WlanHourly[buckets.size()];
			buckets.toArray(ret);

			return ret;
		} finally {
			db.close();
		}
	}

	private ArrayList<WlanHourly> getBuckets(SQLiteDatabase db, long utc) {
		ArrayList<WlanHourly> buckets = new ArrayList<WlanHourly>();

		// Compares hours as text and strictly below the given time's hour, which leaves out that
		// hour's own row.
		String selection = "hour < \"" + Clock.getHour(utc) + "\"";

		Cursor c = db.query("wlanHourly", null, selection, null, null, null, null);
		try {
			while (c.moveToNext()) {
				// The column indexes depend on the order used in createWlanHourlyTable, because
				// the query asks for all columns.
				WlanHourly bucket = new WlanHourly(c.getString(0), c.getDouble(1), c.getInt(2));
				buckets.add(bucket);
			}
		} finally {
			c.close();
		}

		return buckets;
	}

	/**
	 * Deletes all hourly buckets entries up to and including the specified
	 * hourly bucket.
	 * 
	 * @param buckets
	 *            an array of hourly buckets
	 */
	public void delete(WlanHourly[] buckets) {
		if (buckets.length == 0) {
			// Nothing to do
			return;
		}

		// Sorts the caller's array in place so that the last element holds the greatest hour.
		Arrays.sort(buckets);

		String latestHour = buckets[buckets.length - 1].getHour();

		SQLiteDatabase db = openHelper.getWritableDatabase();
		try {
			// Deletes every row up to that hour, including any older rows that were not in the
			// array.
			String selection = "hour <= \"" + latestHour + "\"";
			db.delete("wlanHourly", selection, null);
		} finally {
			db.close();
		}
	}
}
