package com.eldara.elemez.wwan;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.server.SubmitService;
import com.eldara.elemez.storage.Store;
import com.eldara.elemez.system.Clock;
import com.eldara.elemez.system.ServiceThrottle;
import com.eldara.elemez.system.WakefulService;
import com.eldara.elemez.system.WakefulServiceHelper;

import java.util.List;

public class WwanRawSubmitService extends WakefulService {

    private static String TAG = WwanRawSubmitService.class.getName();
    protected WwanStore wwanStore = new WwanStore(new Store(this));
    protected Clock clock = new Clock();
    /**
     * One day: 86,400,000 ms.
     */
    protected ServiceThrottle serviceThrottle = new ServiceThrottle(this, TAG, AlarmManager.INTERVAL_DAY);

    public WwanRawSubmitService() {
        super(TAG);
    }

    public static void start(Context context) {
        Logger.v(TAG, "start");

        Intent serviceIntent = new Intent();
        serviceIntent.setClass(context, WwanRawSubmitService.class);

        WakefulServiceHelper.startWakefulService(context, serviceIntent);
    }

    @Override
    protected void processIntent(Intent intent) {
        Logger.v(TAG, "processIntent");

        if (serviceThrottle.canProceedAndSetLastRun()) {
            Logger.v(TAG, "serviceThrottle.canProceedAndSetLastRun");

            List<WwanRaw> buckets;
            // Keeps sending batches while the oldest returned sample passes
            // bucketsOldEnoughToSend. A batch that is too young stays stored for a later run.
            while ((buckets = wwanStore.getBuckets()) != null && bucketsOldEnoughToSend(buckets)) {
                Logger.v(TAG, "submit buckets");

                WwanEvent wwanEvent = new WwanEvent(clock.currentTimeMillis(), buckets);
                SubmitService.start(this, "wwan/raw", wwanEvent);
                // Deletes right after queuing. If delete removes nothing, the same batch is sent
                // again on the next pass.
                wwanStore.delete(buckets);
            }
        }

    }

    /**
     * An empty or young batch returns false, which ends the submit loop.
     */
    private boolean bucketsOldEnoughToSend(List<WwanRaw> buckets) {
        if (buckets.isEmpty() == false) {
            // Sends when the first sample is at least one throttle interval old, for example utc =
            // now - 90,000,000 against 77,760,000 (a day less the throttle's 10% leeway). It also
            // sends when the first sample's timestamp is ahead of the clock and there are at least 3
            // samples, so such batches do not wait forever.
            return (buckets.get(0).getUtc() > clock.currentTimeMillis() && buckets.size() >= 3)
                    || clock.currentTimeMillis() - buckets.get(0).getUtc() >= serviceThrottle.getInterval();
        }

        return false;
    }
}
