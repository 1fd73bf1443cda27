/*
 * Alarm target that forwards each intent to RetriesSchedulerService. It copies the intent and
 * changes only the target class, so the action and extras are kept. Each alarm tick then becomes
 * another upload-or-retry pass.
 */
package com.eldara.elemez.debugLogs;

import android.content.Intent;

import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.system.WakefulService;
import com.eldara.elemez.system.WakefulServiceHelper;

public class RetryRunnerService extends WakefulService {
    public static String TAG = RetryRunnerService.class.getCanonicalName();

    public RetryRunnerService() {
        super(RetryRunnerService.TAG);
    }

    @Override
    protected void processIntent(Intent intent) throws Exception {
        Logger.v(RetryRunnerService.TAG, "processIntent");

        intent = new Intent(intent);
        intent.setClass(this, RetriesSchedulerService.class);
        WakefulServiceHelper.startWakefulService(this, intent);
    }
}
