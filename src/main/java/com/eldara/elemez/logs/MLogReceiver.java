package com.eldara.elemez.logs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eldara.elemez.logger.Logger;

public class MLogReceiver extends BroadcastReceiver {

    private static final String TAG = MLogReceiver.class.getName();

	@Override
	public void onReceive(Context context, Intent intent) {

		Logger.v(TAG, "onReceive");

		new UploadAsyncTask(context, intent).execute();
	}
}
