package com.eldara.elemez.flash;

import java.io.Serializable;

public class Flash implements Serializable, Comparable<Flash> {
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

	public int compareTo(Flash that) {
		return Long.valueOf(this.utc).compareTo(that.utc);
	}
}
