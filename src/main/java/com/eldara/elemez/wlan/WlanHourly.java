/*
 * Holds one hour's summed wlan levels and the number of readings behind them, and orders buckets
 * by their hour string.
 */
package com.eldara.elemez.wlan;

import java.io.Serializable;

/**
 * A bucket containing data about wlan levels.
 */
public class WlanHourly implements Serializable, Comparable {

	private final String hour;
	private final double total;
	private final int count;

	public WlanHourly(String hour, double total, int count) {
		this.hour = hour;
		this.total = total;
		this.count = count;
	}

	/**
	 * The hour for this bucket.
	 * 
	 * @return the hour
	 */
	public String getHour() {
		return hour;
	}

	/**
	 * The total levels seen in this hour.
	 * 
	 * @return total levels
	 */
	public double getTotal() {
		return total;
	}

	/**
	 * The number of levels seen in this hour.
	 * 
	 * @return number of levels
	 */
	public int getCount() {
		return count;
	}

	@Override
	public int compareTo(Object another) {
		// Compares hour strings as text, so the order is lexical. Passing anything other than a
		// WlanHourly throws ClassCastException.
		return hour.compareTo(((WlanHourly) another).getHour());
	}
}
