/*
 * Takes one wifi signal reading per started intent and adds it to the current hour's bucket in
 * WlanStore. start routes the intent through WakefulServiceHelper, and processIntent does the
 * work. A reading is stored only while the device is on a wifi network.
 */
package com.eldara.elemez.wlan;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.storage.Store;
import com.eldara.elemez.system.Clock;
import com.eldara.elemez.system.WakefulService;
import com.eldara.elemez.system.WakefulServiceHelper;

/**
 * A service recording the current wifi signal level into hourly buckets.
 */
public class WlanLevelService extends WakefulService {

	private static final String TAG = WlanLevelService.class.getName();

	protected WlanStore wlanStore;
	protected Clock clock;

	public WlanLevelService() {
		super(TAG);

		this.wlanStore = new WlanStore(new Store(this));
		this.clock = new Clock();
	}

	/**
	 * Start the WlanLevelService.
	 * 
	 * @param context
	 *            an Android Context
	 */
	public static void start(Context context) {
		Logger.v(TAG, "start");

		Intent intent = new Intent();
		intent.setClass(context, WlanLevelService.class);
		WakefulServiceHelper.startWakefulService(context, intent);
	}

	@Override
	protected void processIntent(Intent intent) {
		WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

		WifiInfo info = manager.getConnectionInfo();
		// getNetworkId returns -1 when no network is connected, so no reading is recorded then.
		if (info.getNetworkId() != -1) {
			// calculateSignalLevel maps the rssi to an integer from 0 to 40, and dividing by 10.0
			// gives a level from 0.0 to 4.0. For example, 27 becomes 2.7.
			double level = WifiManager.calculateSignalLevel(info.getRssi(), 41) / 10.0;
			wlanStore.addToHourly(clock.currentTimeMillis(), level);
		}
	}
}
