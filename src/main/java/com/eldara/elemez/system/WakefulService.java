/*
 * Runs intents on IntentService's worker thread, delegates them to processIntent and logs each
 * failure at a level that depends on its type.
 */
package com.eldara.elemez.system;

import android.app.IntentService;
import android.content.Intent;

import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.server.CannotSendException;

public abstract class WakefulService extends IntentService {

	// Public methods

	public WakefulService(String tag) {
		super(tag);
		this.tag = tag;
	}

	@Override
	public void onHandleIntent(Intent intent) {
		Logger.v(this.tag, "onHandleIntent");
		// A null intent is ignored entirely, including the completion call.
		if (intent != null) {
			try {
				this.processIntent(intent);
			} catch (CannotSendException exception) {
				Logger.v(this.tag, "onHandleIntent - blackout", exception);
			} catch (IllegalArgumentException exception) {
				Logger.e(this.tag, exception.getMessage(), exception);
			} catch (Exception exception) {
				Logger.e(this.tag, "onHandleIntent", exception);
			} finally {
				// Sits in finally, so the intent reaches WakefulServiceHelper after success or any
				// caught failure.
				WakefulServiceHelper.completeWakefulIntent(intent);
			}
		}
	}

	// Protected methods

	protected abstract void processIntent(Intent intent) throws Exception;

	// Private fields

	private String tag;
}
