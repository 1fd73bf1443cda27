/*
 * Reads every row of a subclass-named table into bucket objects, and deletes rows up to a utc
 * cutoff. Subclasses supply the table name, the row-to-bucket mapping and the cutoff derived from
 * a sorted bucket list. Each public call opens its own database from openHelper and closes it in a
 * finally block.
 */
package com.eldara.elemez.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A generic store class which can be sub classed for storing different kinds of
 * information.
 */
public abstract class GenericStore<T extends Comparable<T>> {

	/**
	 * Never assigned in this class, so a subclass must set it before any call, or both public
	 * methods throw NullPointerException.
	 */
	protected SQLiteOpenHelper openHelper;

	public List<T> getBuckets() {
		SQLiteDatabase db = openHelper.getReadableDatabase();

		try {
			return getBuckets(db);
		} finally {
			db.close();
		}
	}

	private List<T> getBuckets(SQLiteDatabase db) {
		List<T> buckets = new ArrayList<T>();

		// All-null arguments select every column of every row, with no ordering.
		Cursor c = db.query(getTableName(), null, null, null, null, null, null);
		try {
			while (c.moveToNext()) {
				T bucket = createBucket(c);
				buckets.add(bucket);
			}
		} finally {
			c.close();
		}

		return buckets;
	}

	public void delete(List<T> buckets) {
		if (buckets.size() == 0) {
			// Nothing to do
			return;
		}

		// Sorts the caller's list in place, because getUtc expects sorted buckets.
		Collections.sort(buckets);

		long from = getUtc(buckets);

		SQLiteDatabase db = openHelper.getWritableDatabase();
		try {
			// Removes every row at or below the cutoff, e.g. a cutoff of 5000 removes rows with
			// utc 4000 and 5000.
			db.delete(getTableName(), "utc <= " + from, null);
		} finally {
			db.close();
		}
	}

	/**
	 * Returns the table name.
	 * 
	 * @return a table name
	 */
	protected abstract String getTableName();

	/**
	 * Creates a instance of T from a database cursor.
	 * 
	 * @param cursor
	 *            a database cursor
	 * @return a instance of T
	 */
	protected abstract T createBucket(Cursor cursor);

	/**
	 * Returns the utc of buckets.
	 * 
	 * @param buckets
	 *            a list of sorted buckets
	 * @return the utc
	 */
	protected abstract long getUtc(List<T> buckets);
}
