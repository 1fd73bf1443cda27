/*
 * Event carrying a UTC timestamp and hourly usage buckets; the array is stored and returned
 * exactly as given.
 */
package com.eldara.elemez.utilisation;

import com.eldara.elemez.events.Event;

public class UsageEvent extends Event {

	private UsageHourly[] buckets;

	public UsageEvent(long utc, UsageHourly[] buckets) {
		super(utc);
		this.buckets = buckets;
	}
	
	public UsageHourly[] getBuckets() {
		return this.buckets;
	}
}
