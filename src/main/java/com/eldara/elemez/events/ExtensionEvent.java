/*
 * Serializable record of an extension event holding its UTC time, sender, source, type and a map
 * of Object values. The map it is given is wrapped in an ImmutableHashMap when the event is built.
 */
package com.eldara.elemez.events;

import com.eldara.elemez.details.ImmutableHashMap;

import java.io.Serializable;
import java.util.Map;

public class ExtensionEvent implements Serializable {
	long utc;

	private String sender;

	private String source;

	private String type;

	private ImmutableHashMap<String, Object> data;

	public ExtensionEvent(long utc, String sender, String source, String type, Map<String, Object> data) {
		this.utc = utc;
		this.sender = sender;
		this.source = source;
		this.type = type;
		this.data = new ImmutableHashMap<String, Object>(data);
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

	public ImmutableHashMap<String, Object> getData() {
		return data;
	}
}
