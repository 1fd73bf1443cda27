/*
 * Wakeful service started the same way as TemplateService, through an explicit intent passed to
 * WakefulServiceHelper.startWakefulService, with its own TemplateStore, Clock and ServiceThrottle.
 */
package com.eldara.elemez.template;

import android.content.Context;
import android.content.Intent;

import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.storage.Store;
import com.eldara.elemez.system.Clock;
import com.eldara.elemez.system.ServiceThrottle;
import com.eldara.elemez.system.WakefulService;
import com.eldara.elemez.system.WakefulServiceHelper;

public class TemplateSubmitService extends WakefulService {
	private static String TAG = "com.eldara.elemez.template.TemplateSubmitService";

	protected TemplateStore store = new TemplateStore(new Store(this));
	protected Clock clock = new Clock();
	/**
	 * 6 * 60 * 60 * 1000 = 21,600,000 ms, which is six hours, given to ServiceThrottle with this
	 * service's tag.
	 */
	protected ServiceThrottle serviceThrottle = new ServiceThrottle(this, TAG, 6L * 60 * 60 * 1000);

	public TemplateSubmitService() {
		super(TAG);
	}
	
	public static void start(final Context context) {
		Logger.v(TAG, "start");
		final Intent intent = new Intent();
		intent.setClass(context, TemplateSubmitService.class);
		WakefulServiceHelper.startWakefulService(context, intent);
	}

	@Override
	protected void processIntent(final Intent intent) {
	}
}
