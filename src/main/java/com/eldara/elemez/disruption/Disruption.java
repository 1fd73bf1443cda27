/*
 * Serializable value object for one disruption report: its time as a UTC long, who sent it, its
 * source, and whether a user triggered it.
 */
package com.eldara.elemez.disruption;

import java.io.Serializable;

public class Disruption implements Serializable {
	private String sender;
	private String source;
	private long utc;
	private boolean userInitiated;

	public Disruption(long utc, String sender, String source, boolean userInitiated) {
		this.utc = utc;
		this.sender = sender;
		this.source = source;
		this.userInitiated = userInitiated;
	}

	public long getUtc() {
		return utc;
	}

	public boolean isUserInitiated() {
		return userInitiated;
	}

	public String getSource() {
		return source;
	}

	public String getSender() {
		return sender;
	}
}
