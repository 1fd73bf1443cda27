package com.eldara.elemez.gps;

import java.io.Serializable;

public class GpsLocation implements Serializable, Comparable<GpsLocation> {
	private long utc;
	private double latitude;
	private double longitude;
	private float accuracy;

	public GpsLocation(long utc, double latitude, double longitude, float accuracy) {
		this.utc = utc;
		this.latitude = latitude;
		this.longitude = longitude;
		this.accuracy = accuracy;
	}

	public long getUtc() {
		return this.utc;
	}

	public int compareTo(GpsLocation that) {
		return Long.valueOf(this.utc).compareTo(that.utc);
	}
}
