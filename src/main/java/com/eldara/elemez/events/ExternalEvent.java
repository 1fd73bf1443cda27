/*
 * Serializable record of an external event holding its UTC time, sender, source, type and
 * string-to-string data. The data is wrapped in an ImmutableHashMap when the event is built.
 */
package com.eldara.elemez.events;

import com.eldara.elemez.details.ImmutableHashMap;

import java.io.Serializable;
import java.util.Map;

public class ExternalEvent implements Serializable {
	long utc;

	private String sender;

	private String source;

	private String type;

	/**
	 * Values come from Bundle.getString in EventService, so an entry may be null.
	 */
	private ImmutableHashMap<String, String> data;

	public ExternalEvent(long utc, String sender, String source, String type, Map<String, String> data) {
		this.utc = utc;
		this.sender = sender;
		this.source = source;
		this.type = type;
		this.data = new ImmutableHashMap<>(data);
	}
	public long getUtc() {
		return utc;
	}

	public String getSender() {
		return sender;
	}

	public String getSource() {
		return source;
	}

	public String getType() {
		return type;
	}

	public ImmutableHashMap<String, String> getData() {
		return data;
	}
}
