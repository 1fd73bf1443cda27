package com.eldara.elemez.flash;

import com.eldara.elemez.events.Event;

import java.util.List;

public class FlashEvent extends Event {
	private List<Flash> buckets;

	public FlashEvent(long utc, List<Flash> buckets) {
		super(utc);
		this.buckets = buckets;
	}
}
