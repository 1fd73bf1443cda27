/*
 * Charging-start event that adds a power source label to the inherited timestamp and level.
 */
package com.eldara.elemez.battery;

public class BatteryChargingOn extends BatteryChargingOff {

	private final String source;

	public BatteryChargingOn(long utc, int level, String source) {
		super(utc, level);
		this.source = source;
	}

	public String getSource() {
		return source;
	}
}
