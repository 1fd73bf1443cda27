package com.eldara.elemez.network;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import com.eldara.elemez.configuration.ConfigurationFile;
import com.eldara.elemez.initialisation.AlarmManager;
import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.system.WakefulService;
import com.eldara.elemez.system.WakefulServiceHelper;

public class NetworkServicesDependentScheduler extends WakefulService {
	
	private static final String TAG = NetworkServicesDependentScheduler.class.getName();

	public NetworkServicesDependentScheduler() {
		super(TAG);
	}
	
	public static void start(Context context, Intent intent) {
		Logger.v(TAG, "start");
		Intent serviceIntent = new Intent(intent);
		serviceIntent.setClass(context, NetworkServicesDependentScheduler.class);
		WakefulServiceHelper.startWakefulService(context, serviceIntent);
	}

	@Override
	protected void processIntent(Intent intent) throws Exception {
		Logger.v(TAG, "processIntent");
		
		if (connected())
			scheduleAlarm();
		else
			cancelAlarm();
	}

	private void scheduleAlarm() {
		Logger.v(TAG, "scheduleAlarm");
		ConfigurationFile configurationFile = new ConfigurationFile();
		long minBlackout = configurationFile.getNetworkFailMinBlackoutTime();
		Logger.v(TAG, "scheduleAlarm run after " + minBlackout);
		AlarmManager.alarmOnce(this,
				NetworkRestartSchedulerService.class,
				SystemClock.elapsedRealtime() + minBlackout,
				ConnectivityManager.CONNECTIVITY_ACTION);
	}

	private void cancelAlarm() {
		Logger.v(TAG, "cancelAlarm");
		AlarmManager.cancel(this,
				NetworkRestartSchedulerService.class,
				ConnectivityManager.CONNECTIVITY_ACTION);
	}

	private boolean connected() {
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
	}
}
