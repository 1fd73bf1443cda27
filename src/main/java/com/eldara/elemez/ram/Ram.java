/*
 * Holds one memory reading: the time in milliseconds plus total and available bytes, ordered by
 * that time.
 */
package com.eldara.elemez.ram;

import java.io.Serializable;

public class Ram implements Serializable, Comparable {
	private long utc;
	private long totalBytes;
	private long availableBytes;
	
	public Ram(long utc, long totalBytes, long availableBytes) {
		this.utc = utc;
		this.totalBytes = totalBytes;
		this.availableBytes = availableBytes;
	}
	
	public long getUtc() {
		return this.utc;
	}
	
	public long getTotalBytes() {
		return this.totalBytes;
	}
	
	public long getAvailableBytes() {
		return this.availableBytes;
	}
	
	/**
	 * Orders by utc only, so Arrays.sort puts readings oldest first; a non-Ram argument throws
	 * ClassCastException.
	 */
	public int compareTo(Object object) {
		Long thisUtc = this.getUtc();
		Long thatUtc = ((Ram)object).getUtc();
		return thisUtc.compareTo(thatUtc);
	}
}
