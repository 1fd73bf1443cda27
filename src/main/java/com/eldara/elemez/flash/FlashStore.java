package com.eldara.elemez.flash;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;

public class FlashStore {
	private SQLiteOpenHelper openHelper;

	public FlashStore(SQLiteOpenHelper openHelper) {
		this.openHelper = openHelper;
	}

	public static void createFlashHourlyTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE flashHourly " +
				"(utc INTEGER PRIMARY KEY ASC, total INTEGER, available INTEGER);");
	}

	public void add(long utc, long total, long available) {
		SQLiteDatabase db = this.openHelper.getWritableDatabase();
		try {
			db.execSQL("INSERT OR REPLACE INTO flashHourly (utc, total, available) VALUES (?, ?, ?);",
					new Object[] { utc, total, available });
		}
		finally {
			db.close();
		}
	}

	public Flash[] getBuckets() {
		Flash[] ret;

		SQLiteDatabase db = this.openHelper.getReadableDatabase();
		try {
			ArrayList<Flash> buckets = this.getBuckets(db);
			ret = new Flash[buckets.size()];
			buckets.toArray(ret);
		}
		finally {
			db.close();
		}

		return ret;
	}

	private ArrayList<Flash> getBuckets(SQLiteDatabase db) {
		ArrayList<Flash> buckets = new ArrayList<>();
		Cursor c = db.query("flashHourly", null, null, null, null, null, null);
		try {
			while (c.moveToNext()) {
				buckets.add(new Flash(c.getLong(0), c.getLong(1), c.getLong(2)));
			}
		}
		finally {
			c.close();
		}

		return buckets;
	}

	public void delete(Flash[] buckets) {
		if (buckets.length == 0) {
			return;
		}

		Arrays.sort(buckets);
		long from = buckets[buckets.length - 1].getUtc();

		SQLiteDatabase db = this.openHelper.getWritableDatabase();
		try {
			db.delete("flashHourly", "utc <= ?", new String[] { String.valueOf(from) });
		}
		finally {
			db.close();
		}
	}
}
