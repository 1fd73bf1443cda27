package com.eldara.elemez.traffic;

import android.content.SharedPreferences;

/**
 * One byte counter. start is the reading at the last send, current the latest reading and
 * previous the bytes counted before reboots since the last send.
 */
public class Total {
	private final String name;
	private long lastSentTime;
	private long start;
	private long current;
	private long previous;

	public Total(String name, SharedPreferences preferences, long lastSentTime) {
		this.name = name;
		this.lastSentTime = lastSentTime;
		this.start = preferences.getLong(name + "_START", -1);
		this.current = preferences.getLong(name + "_CURRENT", 0);
		this.previous = preferences.getLong(name + "_PREVIOUS", 0);
	}

	public boolean neverSent() {
		return this.start == -1;
	}

	public void firstTimeReset(long time, long bytes) {
		this.lastSentTime = time;
		this.start = bytes;
		this.current = bytes;
		this.previous = 0;
	}

	// The platform counters restart from zero on boot; a counter never sent has nothing to carry.
	public void afterReboot() {
		this.previous += this.neverSent() ? 0 : this.current - this.start;
		this.start = 0;
		this.current = 0;
	}

	public void update(long bytes) {
		this.current = bytes;
	}

	public long getGrandTotalSinceLastSent() {
		return this.previous + this.current - this.start;
	}

	public void sent(long time) {
		this.lastSentTime = time;
		this.start = this.current;
		this.previous = 0;
	}

	public void save(SharedPreferences.Editor editor) {
		editor.putLong(this.name + "_START", this.start);
		editor.putLong(this.name + "_CURRENT", this.current);
		editor.putLong(this.name + "_PREVIOUS", this.previous);
	}

	public void reset(SharedPreferences.Editor editor) {
		editor.remove(this.name + "_START");
		editor.remove(this.name + "_CURRENT");
		editor.remove(this.name + "_PREVIOUS");
	}

	@Override
	public String toString() {
		return this.name + " lastSentTime: " + this.lastSentTime + ", start: " + this.start +
				", current: " + this.current + ", previous: " + this.previous;
	}
}
