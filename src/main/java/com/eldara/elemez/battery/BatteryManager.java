/*
 * Builds battery snapshots from the sticky battery-changed broadcast: percentage, plug state,
 * level readings, and charging on/off events stamped by the injected clock. Each public method
 * re-queries the latest battery intent, so separate calls may see different readings.
 */
package com.eldara.elemez.battery;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.eldara.elemez.system.Clock;

public class BatteryManager {

	private final Clock clock;

	public BatteryManager(Clock clock) {
		this.clock = clock;
	}

	private Intent getBatteryStatus(Context context) {
		IntentFilter batteryIntentFilter = new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED);
		// Registering a null receiver only returns the last sticky battery-changed intent without
		// subscribing to updates.
		return context.registerReceiver(null, batteryIntentFilter);
	}

	private int getPercentage(Intent intent) {
		int level = intent.getIntExtra(android.os.BatteryManager.EXTRA_LEVEL, -1);
		int scale = intent.getIntExtra(android.os.BatteryManager.EXTRA_SCALE, -1);
		// Scales the raw level to a percentage with truncating integer division; for example,
		// level 57 of scale 200 gives 5700 / 200 = 28.
		return level * 100 / scale;
	}

	private int getStatus(Intent intent) {
		return intent.getIntExtra(android.os.BatteryManager.EXTRA_STATUS, -1);
	}

	public byte getPercentage(Context context) {
		Intent intent = getBatteryStatus(context);
		return (byte)getPercentage(intent);
	}

	public int plugged(Context context) {
		Intent intent = getBatteryStatus(context);
		Integer plugged = intent.getIntExtra(android.os.BatteryManager.EXTRA_PLUGGED, -1);
		// Collapses the plug type to 1 for any plugged source, 0 when unplugged, and -1 when the
		// extra is absent.
		if(plugged == 0){
			return 0;
		}else if(plugged > 0){
			return 1;
		} else {
			return -1;
		}
	}

	public BatteryLevel getLevel(Context context) {
		Intent intent = getBatteryStatus(context);
		return new BatteryLevel(this.clock.currentTimeMillis(),
				this.getPercentage(intent), this.getStatus(intent));
	}

	public BatteryChargingOn getBatteryChargingOn(Context context) {
		Intent intent = getBatteryStatus(context);
		int plugged = intent.getIntExtra(android.os.BatteryManager.EXTRA_PLUGGED, -1);
		String source;
		switch (plugged) {
		case android.os.BatteryManager.BATTERY_PLUGGED_AC:
			source = "AC";
			break;
		case android.os.BatteryManager.BATTERY_PLUGGED_USB:
			source = "USB";
			break;
		case android.os.BatteryManager.BATTERY_PLUGGED_WIRELESS:
			source = "Wireless";
			break;
		default:
			source = "Unknown";
		}
		// getPercentage(context) queries the battery intent again instead of reusing this one.
		return new BatteryChargingOn(this.clock.currentTimeMillis(), getPercentage(context), source);
	}

	public BatteryChargingOff getBatteryChargingOff(Context context) {
		int percentage = getPercentage(context);
		return new BatteryChargingOff(this.clock.currentTimeMillis(), percentage);
	}
}
