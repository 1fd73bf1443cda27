/*
 * Serializable event that carries only its UTC time as a long.
 */
package com.eldara.elemez.events;

import java.io.Serializable;

public class Event implements Serializable {
	private final long utc;

	public Event(long utc) {
		this.utc = utc;
	}

	public long getUtc() {
		return this.utc;
	}
}
