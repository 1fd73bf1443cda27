package com.eldara.elemez.gps;

import com.eldara.elemez.events.Event;

import java.util.List;

public class GpsEvent extends Event {
	private List<GpsLocation> locations;

	public GpsEvent(long utc, List<GpsLocation> locations) {
		super(utc);
		this.locations = locations;
	}
}
