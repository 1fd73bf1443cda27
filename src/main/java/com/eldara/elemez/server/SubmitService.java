package com.eldara.elemez.server;

import android.content.Context;
import android.content.Intent;

import com.eldara.elemez.details.ImmutableHashMap;
import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.preferences.Token;
import com.eldara.elemez.system.WakefulService;
import com.eldara.elemez.system.WakefulServiceHelper;
import com.eldara.reyna.services.StoreService;
import com.eldara.reyna.system.Header;
import com.eldara.reyna.system.Message;
import com.google.gson.Gson;

import java.io.Serializable;

/**
 * hands a payload, as JSON, to reyna for the server path it is given
 */
public class SubmitService extends WakefulService {

	private static final String TAG = "com.eldara.elemez.server.SubmitService";
	private static final String PATH = "elemez.intent.extra.PATH";
	private static final String PAYLOAD = "elemez.intent.extra.PAYLOAD";

	public SubmitService() {
		super(TAG);
	}

	public static void start(Context context, String path, Serializable payload) {
		Logger.v(TAG, "start " + path);
		Intent intent = new Intent(context, SubmitService.class);
		intent.putExtra(PATH, path);
		intent.putExtra(PAYLOAD, payload);
		WakefulServiceHelper.startWakefulService(context, intent);
	}

	/**
	 * the server tells unchanging from changing details by the query parameter
	 */
	public static void start(Context context, String path, ImmutableHashMap<String, Serializable> details, boolean unchanging) {
		start(context, path + "?unchanging=" + unchanging, details);
	}

	@Override
	protected void processIntent(Intent intent) throws Exception {
		String body = new Gson().toJson(intent.getSerializableExtra(PAYLOAD));
		Header[] headers = { new Header(Server.TOKEN_HEADER, new Token(this).get()) };
		StoreService.start(this, new Message(new Server(this).getUri(intent.getStringExtra(PATH)), body, headers));
	}
}
