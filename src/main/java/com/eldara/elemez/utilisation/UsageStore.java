/*
 * Stores screen-on seconds per hour in the SQLite table usageHourly. addToHourly splits an
 * interval into hourly slices and adds each slice's seconds to that hour's row. getBuckets returns
 * only hours strictly before the current one, so the hour still accumulating is left in place.
 * delete removes rows up to the latest hour it is given. Each public method opens and closes the
 * database itself.
 */
package com.eldara.elemez.utilisation;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.DateUtils;

import com.eldara.elemez.system.Clock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class UsageStore {

    private SQLiteOpenHelper openHelper;

    public UsageStore(SQLiteOpenHelper openHelper) {
        this.openHelper = openHelper;
    }

    public static void createUsageHourlyTable(SQLiteDatabase db) {
        // One row per hour label; total is a REAL holding accumulated seconds.
        db.execSQL("CREATE TABLE usageHourly (hour TEXT PRIMARY KEY ASC, total REAL);");
    }

    public void addToHourly(long lastRecorderTime, long currentTime) throws Exception {
        SQLiteDatabase db = this.openHelper.getWritableDatabase();
        try {
            ArrayList<UsageHourly> buckets = this.getIntervalBuckets(lastRecorderTime, currentTime);
            for (UsageHourly bucket : buckets) {
                // INSERT OR IGNORE creates the row with 0 if absent, then UPDATE adds to it, so
                // repeated flushes into one hour accumulate, e.g. 300 then 120 gives 420.
                db.execSQL("INSERT OR IGNORE INTO usageHourly (hour, total) VALUES (\"" + bucket.getHour() + "\", 0);");
                db.execSQL("UPDATE usageHourly SET total = total + " + bucket.getTotal() + " where hour = \""
                        + bucket.getHour() + "\";");
            }
        } finally {
            db.close();
        }
    }

    public UsageHourly[] getBuckets(long utc) {
        UsageHourly[] ret;
        SQLiteDatabase db = this.openHelper.getReadableDatabase();
        try {
            ArrayList<UsageHourly> buckets = this.getBuckets(db, utc);
            ret = new UsageHourly[buckets.size()];
            buckets.toArray(ret);
        } finally {
            db.close();
        }
        return ret;
    }

    public void delete(UsageHourly[] buckets) {
        if (buckets.length != 0) {
            Arrays.sort(buckets);
            // After sorting, the last element holds the latest hour; every row at or before it is
            // deleted, including rows absent from the array that sort earlier.
            String hour = buckets[buckets.length - 1].getHour();

            SQLiteDatabase db = this.openHelper.getWritableDatabase();
            try {
                db.delete("usageHourly", "hour <= \"" + hour + "\"", null);
            } finally {
                db.close();
            }
        }
    }

    private ArrayList<UsageHourly> getBuckets(SQLiteDatabase db, long utc) {
        ArrayList<UsageHourly> buckets = new ArrayList<UsageHourly>();
        // A strict less-than excludes the current, still-open hour; the query selects all columns,
        // so index 0 is hour and 1 is total, as created.
        Cursor cur = db.query("usageHourly", null, "hour < \"" + Clock.getHour(utc) + "\"", null, null, null, null);
        try {
            while (cur.moveToNext()) {
                UsageHourly bucket = new UsageHourly(cur.getString(0), cur.getDouble(1));
                buckets.add(bucket);
            }
        } finally {
            cur.close();
        }
        return buckets;
    }

    // Splits the interval into per-hour buckets holding the seconds spent in each hour.
    private ArrayList<UsageHourly> getIntervalBuckets(long lastRecorderTime, long currentTime) {
        ArrayList<UsageHourly> buckets = new ArrayList<UsageHourly>();

        // Example: last=10:50:00 and now=11:20:00 (30 min). The first pass takes 10 min to the
        // hour, leaves 20 min and adds 600 s for hour 10. The second pass sees 60 min to the next
        // hour and goes 40 min past the end, so it adds 20 min = 1200 s for hour 11 and stops.
        long currentTimeIntervalMilliSeconds = currentTime - lastRecorderTime;
        long addTimeToLastRecorded = lastRecorderTime;

        do {
            long msToNextHour = this.getMilliSecondsToNextHour(addTimeToLastRecorded);
            currentTimeIntervalMilliSeconds = currentTimeIntervalMilliSeconds - msToNextHour;
            long milliSeconds = msToNextHour;
            // The final slice is trimmed by the overshoot past currentTime.
            if (currentTimeIntervalMilliSeconds < 0) {
                milliSeconds = msToNextHour - Math.abs(currentTimeIntervalMilliSeconds);
            }
            long seconds = TimeUnit.MILLISECONDS.toSeconds(milliSeconds);
            // Half a second or more rounds up, e.g. 1499 ms gives 1 s and 1500 ms gives 2 s.
            if (Math.round(milliSeconds % 1000) >= 500) {
                seconds += 1;
            }
            UsageHourly bucket = new UsageHourly(Clock.getHour(addTimeToLastRecorded), seconds);
            buckets.add(bucket);
            // Advancing by msToNextHour lands on the next hour boundary, so every pass after the
            // first covers a whole hour.
            addTimeToLastRecorded += msToNextHour;
        } while (currentTimeIntervalMilliSeconds > 0);
        return buckets;
    }

    /**
     * Adds an hour, then zeroes minutes, seconds and milliseconds in UTC to find the next
     * boundary, e.g. 10:50:30.250 gives 569750 ms. Exactly on the hour it returns a full 3600000,
     * never 0, so the caller's loop always progresses.
     */
    private long getMilliSecondsToNextHour(long addTimeToLastRecorded) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));

        Calendar targetCalendar = Calendar.getInstance();
        targetCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));

        calendar.setTimeInMillis(addTimeToLastRecorded);
        targetCalendar.setTimeInMillis(addTimeToLastRecorded + DateUtils.HOUR_IN_MILLIS);
        targetCalendar.set(Calendar.MILLISECOND, 0);
        targetCalendar.set(Calendar.SECOND, 0);
        targetCalendar.set(Calendar.MINUTE, 0);

        return targetCalendar.getTimeInMillis() - calendar.getTimeInMillis();
    }

}
