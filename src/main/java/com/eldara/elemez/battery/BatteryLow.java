/*
 * Serializable battery-low record pairing a timestamp with a percentage level.
 */
package com.eldara.elemez.battery;

import java.io.Serializable;

public class BatteryLow implements Serializable {

	long utc;
	byte level;

	public BatteryLow(long utc, byte level)
	{
		// Accepts only levels from 0 to 100 inclusive; for example, 101 or -1 throws.
		if (level < 0) throw new IllegalArgumentException("Battery level less than zero");
		if (level > 100) throw new IllegalArgumentException("Battery level greater than 100");

		this.utc = utc;
		this.level = level;
	}

	public long getUtc() {
		return utc;
	}

	public byte getLevel() {
		return level;
	}
}
