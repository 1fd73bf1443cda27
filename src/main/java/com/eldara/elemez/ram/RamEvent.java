/*
 * An Event that carries a batch of Ram memory readings along with the event's own time.
 */
package com.eldara.elemez.ram;

import com.eldara.elemez.events.Event;

public class RamEvent extends Event {
	private Ram[] buckets;
	
	public RamEvent(long utc, Ram[] buckets) {
		super(utc);
		this.buckets = buckets;
	}
	
	public Ram[] getBuckets() {
		return this.buckets;
	}
}
