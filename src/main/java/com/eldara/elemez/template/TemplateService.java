/*
 * Wakeful service started by an explicit intent that names this class; start logs, then passes
 * that intent to WakefulServiceHelper.startWakefulService.
 */
package com.eldara.elemez.template;

import android.content.Context;
import android.content.Intent;

import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.storage.Store;
import com.eldara.elemez.system.Clock;
import com.eldara.elemez.system.WakefulService;
import com.eldara.elemez.system.WakefulServiceHelper;

public class TemplateService extends WakefulService {
	private static final String TAG = TemplateService.class.getName();

	/**
	 * Store is passed as the SQLiteOpenHelper that TemplateStore expects, and it is built with
	 * this service as its context when the service object is created.
	 */
	protected TemplateStore templateStore = new TemplateStore(new Store(this));
	protected Clock clock = new Clock();

	public TemplateService() {
		super(TemplateService.TAG);
	}
	
	public static void start(final Context context) {
		Logger.v(TemplateService.TAG, "start");
		final Intent intent = new Intent();
		intent.setClass(context, TemplateService.class);
		WakefulServiceHelper.startWakefulService(context, intent);
	}

	@Override
	protected void processIntent(final Intent intent) {
	}
}
