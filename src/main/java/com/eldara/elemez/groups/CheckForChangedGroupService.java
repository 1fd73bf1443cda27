package com.eldara.elemez.groups;

import android.content.Context;
import android.content.Intent;

import com.eldara.elemez.configuration.ConfigurationFile;
import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.preferences.PreferencesRepository;
import com.eldara.elemez.server.SubmitService;
import com.eldara.elemez.system.Clock;
import com.eldara.elemez.system.RegisteredDeviceWakefulService;
import com.eldara.elemez.system.WakefulServiceHelper;

public class CheckForChangedGroupService  extends RegisteredDeviceWakefulService {

    private static final String TAG = CheckForChangedGroupService.class.getName();
    protected static final String GROUP_KEY = "com.eldara.elemez.groups.CheckForChangedGroupService.GROUP_KEY";

    protected ConfigurationFile configurationFile = new ConfigurationFile();
    protected PreferencesRepository preferencesRepository = null;
    protected Clock clock = null;
    
    public CheckForChangedGroupService()
    {
        super(TAG);
        preferencesRepository = new PreferencesRepository(this);
        clock = new Clock();
    }

    public static void start(Context context)
    {
        Logger.v(CheckForChangedGroupService.TAG, "start");

        Intent intent = new Intent();
        intent.setClass(context, CheckForChangedGroupService.class);
        WakefulServiceHelper.startWakefulService(context, intent);
    }

	@Override
	protected void onProcessIntent(Intent intent) {
        Logger.v(CheckForChangedGroupService.TAG, "onProcessIntent");
        String newGroup = this.configurationFile.getGroup();
        String oldGroup = this.preferencesRepository.getString(CheckForChangedGroupService.GROUP_KEY);

        if (!newGroup.equals(oldGroup)) {
            // emit and send event to citizen
            GroupChangedEvent event = new GroupChangedEvent(this.clock.currentTimeMillis(), newGroup);
            SubmitService.start(this, "citizen/group/changed", event);
            // save
            this.preferencesRepository.saveString(CheckForChangedGroupService.GROUP_KEY, newGroup);
        }
    }
}
