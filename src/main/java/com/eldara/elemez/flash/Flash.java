package com.eldara.elemez.flash;

import java.io.Serializable;

public class Flash implements Serializable, Comparable {
	private long utc;
	private long totalBytes;
	private long availableBytes;

	public Flash(long utc, long totalBytes, long availableBytes) {
		this.utc = utc;
		this.totalBytes = totalBytes;
		this.availableBytes = availableBytes;
	}

	public long getUtc() {
		return this.utc;
	}

	public int compareTo(Object object) {
		Long thisUtc = this.getUtc();
		Long thatUtc = ((Flash)object).getUtc();
		return thisUtc.compareTo(thatUtc);
	}
}
