/*
 * Keeps memory readings in a SQLite table named ram, keyed by time in milliseconds. Each public
 * method opens the database through the helper and closes it in finally, so no connection is held
 * between calls.
 */
package com.eldara.elemez.ram;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;

public class RamStore {
	private SQLiteOpenHelper openHelper;

    public RamStore(SQLiteOpenHelper openHelper) {
		this.openHelper = openHelper;
	}
	
	/**
	 * The utc primary key allows at most one row per millisecond.
	 */
	public static void create(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE ram " +
				"(utc INTEGER PRIMARY KEY ASC, total INTEGER, available INTEGER);");
	}
	
	public void add(long utc, long total, long available) {
		SQLiteDatabase db = this.openHelper.getWritableDatabase();
		try {
			// INSERT OR IGNORE followed by UPDATE acts as an upsert: a repeated utc overwrites the
			// earlier total and available values.
			db.execSQL("INSERT OR IGNORE INTO ram (utc, total, available) VALUES (" + utc + ", 0, 0);");
			db.execSQL("UPDATE ram " +
					"SET total = " + total + ", available = " + available + " where utc = " + utc + ";"
			);
		}
		finally {
			db.close();
		}
	}
	
	public Ram[] getBuckets() {
        Ram[] ret;

		SQLiteDatabase db = this.openHelper.getReadableDatabase();
		try {
			ArrayList<Ram> buckets = this.getBuckets(db);
			ret = new Ram[buckets.size()];
			buckets.toArray(ret);
		}
		finally {
			db.close();
		}

        return ret;
	}

	private ArrayList<Ram> getBuckets(SQLiteDatabase db) {
		ArrayList<Ram> buckets = new ArrayList<>();
		// Null columns selects all of them in table order (utc, total, available), which matches
		// the getLong indexes; no ordering clause is given.
		Cursor c = db.query("ram", null, null, null, null, null, null);
		try {
			while (c.moveToNext()) {
				Ram bucket = new Ram(c.getLong(0), c.getLong(1), c.getLong(2));
				buckets.add(bucket);
			}
		}
		finally {
			c.close();
		}
		
		return buckets;
	}
	
	public void delete(Ram[] buckets) {
		// An empty array deletes nothing and avoids indexing buckets[-1].
		if (buckets.length == 0) {
			return;
		}
		
		// Sorts the caller's array in place by utc, so the last element holds the newest time.
		Arrays.sort(buckets);
		long latestUtc = buckets[buckets.length - 1].getUtc();
		
		SQLiteDatabase db = this.openHelper.getWritableDatabase();
		try {
			// Removes every row at or before the newest given time, including rows not in the
			// array; rows with later times stay.
			db.delete("ram", "utc <= " + latestUtc, null);
		}
		finally {
			db.close();
		}		
	}
}
