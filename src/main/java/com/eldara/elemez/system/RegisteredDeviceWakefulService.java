/*
 * Gates wakeful intent handling on a stored Token, passing intents to subclasses only when it
 * exists.
 */
package com.eldara.elemez.system;

import android.content.Intent;

import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.preferences.Token;

public abstract class RegisteredDeviceWakefulService extends WakefulService {

	// Public methods

	public RegisteredDeviceWakefulService(String tag) {

		super(tag);
		this.tag = tag;
		// The Token is built once per instance, with this service as its context.
		this.token = new Token(this);

	}

	@Override
	public void processIntent(Intent intent) throws Exception {
		Logger.v(this.tag, "onHandleIntent");
		
		// Without a token the intent is only logged and dropped, and WakefulService still
		// completes it.
		if (this.token.exists() == false) {
			Logger.v(this.tag, "skipping (no token)");
		} else {
			this.onProcessIntent(intent);
		}
	}

	// Protected members

	protected abstract void onProcessIntent(Intent intent) throws Exception;

	protected Token token;

	// Private members

	private String tag;
}
