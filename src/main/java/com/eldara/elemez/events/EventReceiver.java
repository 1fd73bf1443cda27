/*
 * Hands every received broadcast to EventService, which checks it and submits an ExternalEvent.
 */
package com.eldara.elemez.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eldara.elemez.logger.Logger;

public class EventReceiver extends BroadcastReceiver {
	public void onReceive(Context context, Intent intent) {
		Logger.v(EventReceiver.class.getName(), "onReceive");
		EventService.start(context, intent);
	}
}
