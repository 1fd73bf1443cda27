/*
 * Serializable holder for one hour value, kept as a string.
 */
package com.eldara.elemez.events;

import java.io.Serializable;

public class EventHour implements Serializable {
	private final String hour;

	public EventHour(String hour) {
		this.hour = hour;
	}

	public String getHour () {
		return this.hour;
	}
}
