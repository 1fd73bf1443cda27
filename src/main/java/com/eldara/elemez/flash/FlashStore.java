package com.eldara.elemez.flash;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.eldara.elemez.utils.GenericStore;

import java.util.List;

public class FlashStore extends GenericStore<Flash> {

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

	@Override
	protected String getTableName() {
		return "flashHourly";
	}

	@Override
	protected Flash createBucket(Cursor c) {
		return new Flash(c.getLong(0), c.getLong(1), c.getLong(2));
	}

	@Override
	protected long getUtc(List<Flash> buckets) {
		return buckets.get(buckets.size() - 1).getUtc();
	}
}
