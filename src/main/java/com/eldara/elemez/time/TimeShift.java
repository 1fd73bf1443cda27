/*
 * Keeps one reference pair in preferences: a server timestamp and the Clock elapsedRealtime value
 * read just after that timestamp is fetched. Actual time is the stored server time plus the
 * elapsed time since then, and the shift is how far the device's currentTimeMillis runs ahead of
 * that. TimeSyncService refreshes the pair, while TimeCheckService and TimeDetails read it.
 * getAge, getShift and getActualTime throw when no pair is stored.
 */
package com.eldara.elemez.time;

import android.content.Context;

import com.eldara.elemez.preferences.PreferencesRepository;
import com.eldara.elemez.server.CannotSendException;
import com.eldara.elemez.server.HttpStatusException;
import com.eldara.elemez.server.Server;
import com.eldara.elemez.system.Clock;

import java.io.IOException;
import java.net.URISyntaxException;

public class TimeShift {
	private static final String TAG = TimeShift.class.getName();

	public static final String TimeSyncServerTime = TimeShift.TAG + "TimeSyncServerTime";
	public static final String TimeSyncElapsedRealtime = TimeShift.TAG + "TimeSyncElapsedRealtime";

	protected Server server;
	protected Clock clock;
	protected PreferencesRepository preferencesRepository;

	public TimeShift(final Context context) {
		this.preferencesRepository = new PreferencesRepository(context);
		this.clock = new Clock();
		this.server = new Server(context);
	}

	private void throwIfNotAvailable() throws Exception {
		if (!isAvailable()) {
			throw new Exception("local reference not available");
		}
	};
	
	protected long getTimeSyncServerTime() {
		return this.preferencesRepository.getLong(TimeShift.TimeSyncServerTime);
	}

	protected long getTimeSyncElapsedRealtime() {
		return this.preferencesRepository.getLong(TimeShift.TimeSyncElapsedRealtime);
	}

	public void reset() {
		this.preferencesRepository.clear(TimeShift.TimeSyncServerTime);
		this.preferencesRepository.clear(TimeShift.TimeSyncElapsedRealtime);
	}

	/**
	 * Only the elapsed-realtime key is tested, so it alone decides whether the derived getters
	 * throw.
	 */
	public boolean isAvailable() {
		return getTimeSyncElapsedRealtime() != -1;
	}
	
	public long getAge() throws Exception {
		throwIfNotAvailable();
		return this.clock.elapsedRealtime() - getTimeSyncElapsedRealtime();
	}

	public long getShift() throws Exception {
		throwIfNotAvailable();
		// Example: server time 1,000,000 synced at elapsed 5,000; with elapsed now 65,000 and a
		// device clock of 1,060,500, the shift is 500 ms ahead.
		return this.clock.currentTimeMillis() - getTimeSyncServerTime() - (this.clock.elapsedRealtime() - getTimeSyncElapsedRealtime());
	}

	public long getActualTime() throws Exception {
		throwIfNotAvailable();
		return getTimeSyncServerTime() + (this.clock.elapsedRealtime() - getTimeSyncElapsedRealtime());
	}

	public void update() throws URISyntaxException, IOException, HttpStatusException, CannotSendException {
		// The server is queried first; if that call throws, neither key is written and the
		// previous pair stays.
		this.preferencesRepository.saveLong(TimeShift.TimeSyncServerTime, this.server.getServerTime());
		this.preferencesRepository.saveLong(TimeShift.TimeSyncElapsedRealtime, this.clock.elapsedRealtime());
	}

}
