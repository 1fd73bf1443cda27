/*
 * Reads rows keyed by a millisecond utc column from a SQLite table in 24-hour windows and deletes
 * handled rows. getBuckets looks up the earliest utc value and returns a utc-ordered cursor
 * covering that value through 24 hours later. The end is inclusive and is not capped at the
 * current time. delete takes the utc of the last bucket in the list as the newest, and removes
 * every row at or before it. getFirst signals an empty table with -1.
 */
package com.eldara.elemez.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.eldara.elemez.events.Event;
import com.eldara.elemez.logger.Logger;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class UtcStoreReader<T extends Event> implements IStoreReader<T> {

    private static final String TAG = UtcStoreReader.class.getName();

    private final SQLiteOpenHelper openHelper;
    private final String tableName;

    public UtcStoreReader(SQLiteOpenHelper openHelper, String tableName) {
        this.openHelper = openHelper;
        this.tableName = tableName;
    }

    @Override
    public Cursor getBuckets() {
        // The readable database is left open because the returned cursor reads from it; the caller
        // closes the cursor.
        Cursor cursor = null;
        SQLiteDatabase readableDatabase = openHelper.getReadableDatabase();

        long firstUtc = getFirst(readableDatabase);
        // An empty table yields null, so callers must check for a null cursor.
        if (firstUtc == -1) {
            Logger.v(TAG, "firstUtc is -1");
            return null;
        }

        // Adds 86400000 ms; for a first utc of 1000 the window ends at 86401000.
        long endUtc = firstUtc + TimeUnit.HOURS.toMillis(24);

        String[] args = {String.valueOf(firstUtc), String.valueOf(endUtc)};

        Logger.v(TAG, String.format("query utc from %d to %d", firstUtc, endUtc));
        // Both bounds are inclusive, so a row exactly 24 hours after the first is included.
        cursor = readableDatabase.query(tableName, null, "utc >= ? and utc <= ?", args, null, null, "utc", null);

        return cursor;
    }

    @Override
    public void delete(List<T> buckets) {
        int size = buckets.size();
        if (size == 0) {
            Logger.v(TAG, "delete buckets size is 0");
            return;
        }

        // Assumes the list is in the ascending utc order the cursor returns.
        long from = buckets.get(size - 1).getUtc();

        Logger.v(TAG, "delete buckets from " + from);

        SQLiteDatabase db = openHelper.getWritableDatabase();
        try {
            // Deletes every row at or before that timestamp, including rows older than the list's
            // first bucket.
            db.delete(tableName, "utc <= " + from, null);
        } finally {
            db.close();
        }
    }

    private long getFirst(SQLiteDatabase readableDatabase) {
        Cursor cursor = readableDatabase.query(tableName, new String[]{"utc"}, null, null, null, null, "utc", "1");
        try {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            } else {
                Logger.v(TAG, "getFirst cannot fetch from cursor");
                return -1;
            }
        } finally {
            cursor.close();
        }
    }
}
