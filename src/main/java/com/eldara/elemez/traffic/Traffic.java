package com.eldara.elemez.traffic;

import com.eldara.elemez.events.Event;

public class Traffic extends Event {
	private long total;
	private long mobile;
	private long core;

	public Traffic(long time, long total, long mobile, long core) {
		super(time);
		this.total = total;
		this.mobile = mobile;
		this.core = core;
	}
}
