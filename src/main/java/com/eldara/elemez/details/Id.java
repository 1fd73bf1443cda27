package com.eldara.elemez.details;

import java.io.Serializable;

/**
 * A device identity: the scheme names what the value is, IMEI or MAC.
 */
public class Id implements Serializable {
	private final String scheme;
	private final String value;

	public Id(String scheme, String value) {
		this.scheme = scheme;
		this.value = value;
	}

	public String getScheme() {
		return this.scheme;
	}

	public String getValue() {
		return this.value;
	}
}
