package com.eldara.elemez.initialisation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eldara.elemez.groups.CheckForChangedGroupService;
import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.storage.CheckForChangedStorageSizeService;

public class InitialisationReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
        Logger.v("com.eldara.elemez.initialisation.InitialisationReceiver", "onReceive");
		
		InitialisationIntentService.start(context, intent);

        CheckForChangedGroupService.start(context);
        CheckForChangedStorageSizeService.start(context, intent);
	}		
}
