/*
 * Reads hourly rows from a SQLite table in bounded windows and deletes rows once they have been
 * handled. Hour keys are UTC strings in "yyyyMMddHH" form, so string order in SQL and numeric
 * order in Java both match time order. getBuckets finds the earliest stored hour, asks getEndHour
 * for an exclusive end, and returns an hour-ordered cursor over that range. delete expects the
 * buckets in that same ascending order. It removes every row up to and including the hour of the
 * last bucket in the list.
 */
package com.eldara.elemez.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.eldara.elemez.events.EventHour;
import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.system.Clock;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class HourStoreReader<T extends EventHour> implements IStoreReader<T> {

    private static final String TAG = HourStoreReader.class.getName();

    /**
     * Source of the current time that caps the query window; non-final and protected, so a
     * subclass can swap it.
     */
    protected Clock clock;

    private final SQLiteOpenHelper openHelper;
    private final String tableName;

    public HourStoreReader(SQLiteOpenHelper openHelper, String tableName) {
        this.openHelper = openHelper;
        this.tableName = tableName;
        clock = new Clock();
    }

    @Override
    public Cursor getBuckets() {
        // The readable database stays open because the returned cursor reads from it; the caller
        // closes the cursor.
        Cursor cursor = null;
        SQLiteDatabase readableDatabase = openHelper.getReadableDatabase();

        String firstHour = getFirst(readableDatabase);
        // An empty table yields null, so callers must check for a null cursor before reading.
        if (firstHour == null) {
            Logger.v(TAG, "firstHour is null");
            return null;
        }

        String endHour = getEndHour(firstHour);
        // Null here means the stored first hour did not parse as "yyyyMMddHH".
        if (endHour == null) {
            Logger.v(TAG, "endHour is null");
            return null;
        }

        String[] args = {firstHour, endHour};

        Logger.v(TAG, String.format("query hour from %s to %s", firstHour, endHour));
        // The upper bound is exclusive, so rows at endHour are left for a later call.
        cursor = readableDatabase.query(tableName, null, "hour >= ? and hour < ?", args, null, null, "hour", null);

        return cursor;
    }

    @Override
    public void delete(List<T> buckets) {
        int size = buckets.size();
        if (size == 0) {
            Logger.v(TAG, "delete buckets size is 0");
            return;
        }

        // The last bucket is taken as the newest, which holds only if the list keeps the cursor's
        // ascending order.
        String from = buckets.get(size - 1).getHour();

        Logger.v(TAG, "delete buckets from " + from);

        SQLiteDatabase db = openHelper.getWritableDatabase();
        try {
            // Inclusive bound, so every row at or before the last handled hour is removed,
            // including older rows absent from the list.
            db.delete(tableName, "hour <= ?", new String[]{from});
        } finally {
            db.close();
        }
    }

    private String getFirst(SQLiteDatabase readableDatabase) {
        // Ordering by hour with a limit of "1" returns just the earliest hour.
        Cursor cursor = readableDatabase.query(tableName, new String[]{"hour"}, null, null, null, null, "hour", "1");
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            } else {
                Logger.v(TAG, "getFirst cannot fetch from cursor");
                return null;
            }
        } finally {
            cursor.close();
        }
    }

    // end of the query window: 24 hours after the first hour, capped at the current hour
    private String getEndHour(String firstHour) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH", Locale.US);
            // Both parsing and formatting use UTC, so adding hours never shifts across
            // daylight-saving changes.
            TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");

            sdf.setTimeZone(utcTimeZone);

            Date first = sdf.parse(firstHour);

            Calendar calendar = Calendar.getInstance(utcTimeZone);
            calendar.setTime(first);
            // The interface constant 3 times 8 gives the 24-hour span; a first hour of 22 on one
            // day ends at 22 on the next.
            calendar.add(Calendar.HOUR_OF_DAY, IStoreReader.MinimumRowsCount * 8);

            String endHour = sdf.format(calendar.getTime());

            String currentHour = Clock.getHour(clock.currentTimeMillis());

            // Taking the earlier of the two keeps the window from passing the current hour, and
            // because the bound is exclusive, the current, still-open hour is never returned.
            return Integer.parseInt(endHour) <= Integer.parseInt(currentHour) ? endHour : currentHour;
        } catch (ParseException e) {
            Logger.v(TAG, "endHour ParseException");

            return null;
        }
    }

}
