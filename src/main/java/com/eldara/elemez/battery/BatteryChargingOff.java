/*
 * Timestamped event holding a battery level; the charging-on event extends it to add a source.
 */
package com.eldara.elemez.battery;

import com.eldara.elemez.events.Event;

public class BatteryChargingOff extends Event {

	private int level;

	public BatteryChargingOff(long utc, int level) {
		super(utc);
		this.level = level;
	}

	public int getLevel() {
		return level;
	}
}
