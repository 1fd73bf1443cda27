package com.eldara.elemez.traffic;

import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Process;

import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.server.SubmitService;
import com.eldara.elemez.system.Clock;
import com.eldara.elemez.system.WakefulService;
import com.eldara.elemez.system.WakefulServiceHelper;

public class TrafficService extends WakefulService {
    private static final String TAG = TrafficService.class.getName();
    protected Clock clock = new Clock();

    public TrafficService() {
        super(TAG);
    }

    public static void start(Context context, Intent intent) {
        Logger.v(TAG, "start");
        Intent trafficIntent = new Intent(intent.getAction());
        trafficIntent.setClass(context, TrafficService.class);
        WakefulServiceHelper.startWakefulService(context, trafficIntent);
    }

    @Override
    protected void processIntent(Intent intent) {
        long now = this.clock.currentTimeMillis();
        long total = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
        long mobile = TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();
        long core = TrafficStats.getUidRxBytes(Process.myUid()) + TrafficStats.getUidTxBytes(Process.myUid());

        Totals totals = new Totals(this);
        if (totals.hasRebooted()) {
            totals.afterReboot();
        }
        totals.firstTimeReset(now, total, mobile, core);
        totals.update(total, mobile, core);

        if (this.clock.isDifferentDay(totals.getLastSentTime(), now)) {
            SubmitService.start(this, "traffic/stats", totals.toTraffic(now));
            totals.sent(now);
        }
        totals.save();
    }
}
