/*
 * Pairs a submission time with the hourly wlan buckets sent with it.
 */
package com.eldara.elemez.wlan;

import com.eldara.elemez.events.Event;

/**
 * An event carrying hourly wlan level buckets.
 */
public class WlanEvent extends Event {

	private WlanHourly[] buckets;

	public WlanEvent(long utc, WlanHourly[] buckets) {
		super(utc);
		// Stores the given array itself, so later changes to it show through getBuckets.
		this.buckets = buckets;
	}

	public WlanHourly[] getBuckets() {
		return buckets;
	}
}
