/*
 * Event that adds an array of TransferObject buckets to the UTC time passed to Event.
 */
package com.eldara.elemez.template;

import com.eldara.elemez.events.Event;

public class TemplateEvent extends Event {
	private TransferObject[] buckets;

	public TemplateEvent(long utc, TransferObject[] buckets) {
		super(utc);
		this.buckets = buckets; 
	}

	public TransferObject[] getBuckets() {
		return buckets;
	}

}
