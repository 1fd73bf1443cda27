package com.eldara.elemez.gps;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

import com.eldara.elemez.utils.GenericStore;

import java.util.List;

/**
 * Locations keyed by fix time, so the same fix stored twice is kept once.
 */
public class GpsStore extends GenericStore<GpsLocation> {

	public GpsStore(SQLiteOpenHelper openHelper) {
		this.openHelper = openHelper;
	}

	public static void create(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE gps " +
				"(utc INTEGER PRIMARY KEY ASC, latitude REAL, longitude REAL, accuracy REAL);");
	}

	public void add(Location location) {
		ContentValues values = new ContentValues();
		values.put("utc", location.getTime());
		values.put("latitude", location.getLatitude());
		values.put("longitude", location.getLongitude());
		values.put("accuracy", location.getAccuracy());

		SQLiteDatabase db = this.openHelper.getWritableDatabase();
		try {
			db.insertWithOnConflict("gps", null, values, SQLiteDatabase.CONFLICT_IGNORE);
		}
		finally {
			db.close();
		}
	}

	@Override
	protected String getTableName() {
		return "gps";
	}

	@Override
	protected GpsLocation createBucket(Cursor c) {
		return new GpsLocation(c.getLong(0), c.getDouble(1), c.getDouble(2), c.getFloat(3));
	}

	@Override
	protected long getUtc(List<GpsLocation> buckets) {
		return buckets.get(buckets.size() - 1).getUtc();
	}
}
