package com.eldara.elemez.system;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

import com.eldara.elemez.logger.Logger;

/**
 * Starts a service while holding a partial wake lock for the intent; the service releases it with
 * completeWakefulIntent. Like WakefulBroadcastReceiver, a lock is dropped after a minute at most.
 */
public class WakefulServiceHelper {
	private static final String TAG = WakefulServiceHelper.class.getName();
	private static final String EXTRA_WAKE_LOCK_ID = "com.eldara.elemez.system.WakefulServiceHelper.WAKE_LOCK_ID";
	private static final long WAKE_LOCK_TIMEOUT = 60 * 1000;

	private static final SparseArray<PowerManager.WakeLock> wakeLocks = new SparseArray<PowerManager.WakeLock>();
	private static int nextId = 1;

	public static void startWakefulService(Context context, Intent intent) {
		synchronized (WakefulServiceHelper.wakeLocks) {
			int id = WakefulServiceHelper.nextId++;
			intent.putExtra(EXTRA_WAKE_LOCK_ID, id);
			if (context.startService(intent) == null) {
				Logger.w(TAG, "startWakefulService: service not found");
			} else {
				PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
				wakeLock.setReferenceCounted(false);
				wakeLock.acquire(WAKE_LOCK_TIMEOUT);
				WakefulServiceHelper.wakeLocks.put(id, wakeLock);
			}
		}
	}

	public static void completeWakefulIntent(Intent intent) {
		int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
		synchronized (WakefulServiceHelper.wakeLocks) {
			PowerManager.WakeLock wakeLock = WakefulServiceHelper.wakeLocks.get(id);
			if (wakeLock != null) {
				wakeLock.release();
				WakefulServiceHelper.wakeLocks.remove(id);
			}
		}
	}
}
