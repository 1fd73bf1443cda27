/*
 * Timestamped event wrapping a list of battery level readings; it keeps the given list reference
 * rather than a copy.
 */
package com.eldara.elemez.battery;

import com.eldara.elemez.events.Event;

import java.util.List;

public class BatteryLevelEvent extends Event {

	private final List<BatteryLevel> buckets;

	public BatteryLevelEvent(long utc, List<BatteryLevel> buckets) {
		super(utc);
		this.buckets = buckets;
	}

	public List<BatteryLevel> getBuckets() {
		return buckets;
	}
}
