/*
 * Hands every received broadcast to ExtensionEventService, which checks it and submits an
 * ExtensionEvent.
 */
package com.eldara.elemez.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eldara.elemez.logger.Logger;

public class ExtensionEventReceiver extends BroadcastReceiver {
	public void onReceive(Context context, Intent intent) {
		Logger.v(ExtensionEventReceiver.class.getName(), "onReceive");
		ExtensionEventService.start(context, intent);
	}
}
