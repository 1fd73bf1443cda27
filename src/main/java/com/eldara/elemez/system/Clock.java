/*
 * Instance time sources, plus UTC helpers for comparing days and bucketing by hour.
 */
package com.eldara.elemez.system;

import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Clock {
	
	public long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	public long elapsedRealtime () {
		return SystemClock.elapsedRealtime();
	}
	
	/**
	 * Compares UTC day-of-year and year, so 23:59 on 31 December and 00:01 on 1 January differ,
	 * while two instants on the same UTC day match whatever the local zone.
	 */
	public boolean isDifferentDay(long utc1, long utc2) {
		TimeZone tz = TimeZone.getTimeZone("UTC");
	 	Calendar calendar1 = Calendar.getInstance(tz);
	 	calendar1.setTimeInMillis(utc1);
	
	 	Calendar calendar2 = Calendar.getInstance(tz);
	 	calendar2.setTimeInMillis(utc2);
	
	 	return (calendar1.get(Calendar.DAY_OF_YEAR) != calendar2.get(Calendar.DAY_OF_YEAR)) || (calendar1.get(Calendar.YEAR) != calendar2.get(Calendar.YEAR)); 
	}
	
	/**
	 * Truncates to the UTC hour, so 3600000 gives 1970010101; the formatter is created per call,
	 * so no instance is shared between threads.
	 */
	public static String getHour(long utc) {
 		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH", Locale.US);
 		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
 		return sdf.format(new Date(utc));
 	}

}
