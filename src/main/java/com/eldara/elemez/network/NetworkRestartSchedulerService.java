package com.eldara.elemez.network;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;

import com.eldara.elemez.configuration.ConfigurationFile;
import com.eldara.elemez.debugLogs.RetriesSchedulerService;
import com.eldara.elemez.initialisation.AlarmManager;
import com.eldara.elemez.installer.UpgradeExtensionIntentService;
import com.eldara.elemez.installer.UpgradeIntentService;
import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.system.WakefulService;
import com.eldara.elemez.system.WakefulServiceHelper;
import com.eldara.elemez.time.TimeSyncService;
import com.eldara.elemez.token.TokenIntentService;
import com.eldara.reyna.services.ForwardService;

public class NetworkRestartSchedulerService extends WakefulService {
	
	private static final String TAG = NetworkRestartSchedulerService.class.getName();

	protected ConfigurationFile configurationFile;
	
	public NetworkRestartSchedulerService() {
		super(TAG);
		this.configurationFile = new ConfigurationFile();
	}
	
	public static void start(Context context) {
		Logger.v(TAG, "start");
		Intent intent = new Intent();
		intent.setClass(context, NetworkRestartSchedulerService.class);
		WakefulServiceHelper.startWakefulService(context, intent);
	}

	@Override
	protected void processIntent(Intent intent) throws Exception {
		Logger.v(TAG, "processIntent");
		
		long maxInterval = this.configurationFile.getNetworkFailMaxAdditionalBlackout();
		long now = SystemClock.elapsedRealtime();

		// Services to schedule, each with a random delay
		scheduleWithDelay(this, UpgradeIntentService.class, randomWithRange(maxInterval), now);
		scheduleWithDelay(this, UpgradeExtensionIntentService.class, randomWithRange(maxInterval), now);
		scheduleWithDelay(this, TokenIntentService.class, randomWithRange(maxInterval), now);
		scheduleWithDelay(this, TimeSyncService.class, randomWithRange(maxInterval), now);
		scheduleWithDelay(this, RetriesSchedulerService.class, randomWithRange(maxInterval), now);
		scheduleWithDelay(this, ForwardService.class, randomWithRange(maxInterval), now);
	}

	protected static void scheduleWithDelay(Context context, Class serviceClass, long delay, long now) {
		Logger.v(TAG, "scheduling " + serviceClass.getSimpleName() + " with delay " + delay);
		AlarmManager.alarmOnce(context,
				serviceClass,
				now + delay,
				ConnectivityManager.CONNECTIVITY_ACTION);
	}

	private static long randomWithRange(long interval) {
		return (long)(Math.random() * interval);
	}
}
