package com.eldara.elemez.applications;

import com.eldara.elemez.events.Event;

public class Usage extends Event {
	private ApplicationUsage[] applicationUsages;

	public Usage(long utc, ApplicationUsage[] applicationUsages) {
		super(utc);
		this.applicationUsages = applicationUsages;
	}

	public ApplicationUsage[] getApplicationUsages() {
		return this.applicationUsages;
	}
}
