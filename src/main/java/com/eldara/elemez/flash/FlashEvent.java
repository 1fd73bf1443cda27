package com.eldara.elemez.flash;

import com.eldara.elemez.events.Event;

public class FlashEvent extends Event {
	private Flash[] buckets;

	public FlashEvent(long utc, Flash[] buckets) {
		super(utc);
		this.buckets = buckets;
	}
}
