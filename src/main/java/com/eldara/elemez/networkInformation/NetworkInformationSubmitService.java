package com.eldara.elemez.networkInformation;

import android.content.Context;
import android.content.Intent;

import com.eldara.elemez.configuration.ConfigurationFile;
import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.server.SubmitService;
import com.eldara.elemez.storage.Store;
import com.eldara.elemez.system.ServiceThrottle;
import com.eldara.elemez.system.WakefulService;
import com.eldara.elemez.system.WakefulServiceHelper;

import java.util.List;

public class NetworkInformationSubmitService extends WakefulService {

    private static final String ACTION = "wlan/info";

    private static final String TAG = NetworkInformationSubmitService.class.getName();

    protected NetworkInformationStore store;
    protected ServiceThrottle serviceThrottle;

    public NetworkInformationSubmitService() {

        super(TAG);

        this.store = new NetworkInformationStore(new Store(this));

        ConfigurationFile configurationFile = new ConfigurationFile();
        this.serviceThrottle = new ServiceThrottle(this, TAG, configurationFile.getNetworkInformationReportingRecurringInterval(), true);
    }

    public static void start(Context context) {

        Logger.v(TAG, "start");

        Intent intent = new Intent();
        intent.setClass(context, NetworkInformationSubmitService.class);

        WakefulServiceHelper.startWakefulService(context, intent);
    }

    @Override
    protected void processIntent(Intent intent) throws Exception {

        Logger.v(TAG, "processIntent");

        if (this.serviceThrottle.canProceedAndSetLastRun()) {

            Logger.v(TAG, "serviceThrottle.canProceedAndSetLastRun");

            // Sends batches until the store yields null or fewer than three readings. Up to two
            // readings wait for a later run.
            while (true) {

                List<NetworkInformation> buckets = this.store.getBuckets();
                if (buckets == null || buckets.size() < 3) {
                    break;
                }

                Logger.v(TAG, "submit buckets");

                // The event's own time is the send time. Each reading keeps the utc it was
                // collected at.
                SubmitService.start(this.getApplicationContext(),
                        ACTION, new NetworkInformationEvent(System.currentTimeMillis(), buckets));

                // Rows leave the store once they are handed to SubmitService. Without this, the
                // loop would read and resubmit the same batch.
                this.store.delete(buckets);
            }
        }
    }
}
