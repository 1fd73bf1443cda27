/*
 * Converts an extension broadcast into an ExtensionEvent and submits it to SubmitService under
 * extension/ followed by the event type. start points the caller's intent at this service and
 * launches it wakefully. processIntent applies the same extra checks as EventService. It then
 * builds a map whose values are either strings or lists of string maps, read from the data bundle.
 */
package com.eldara.elemez.events;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.server.SubmitService;
import com.eldara.elemez.system.WakefulService;
import com.eldara.elemez.system.WakefulServiceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ExtensionEventService extends WakefulService {
    protected static final String TAG = "com.eldara.elemez.events.ExtensionService";

    public ExtensionEventService() {
        super(ExtensionEventService.TAG);
    }

    public static void start(Context context, Intent intent) {
        Logger.v(ExtensionEventService.TAG, "start");

        intent.setClass(context, ExtensionEventService.class);
        WakefulServiceHelper.startWakefulService(context, intent);
    }

    protected void processIntent(Intent intent) {
        long utc = intent.getLongExtra("elemez.intent.extra.TIMESTAMP", -1);
        String sender = intent.getStringExtra("elemez.intent.extra.SENDER");
        String source = intent.getStringExtra("elemez.intent.extra.SOURCE");
        String type = intent.getStringExtra("elemez.intent.extra.TYPE");
        Bundle payload = intent.getBundleExtra("elemez.intent.extra.DATA");

        if (!this.valid(sender, source, type, payload, utc)) {
            Logger.w(ExtensionEventService.class.getName(), "Extension event discarded due to intent being invalid");
            return;
        }

        ExtensionEvent event = new ExtensionEvent(utc, sender, source, type, transform(payload));
        // The submit name carries the type, so a type of battery gives extension/battery.
        SubmitService.start(this, "extension/" + type, event);
    }

    private Map<String, Object> transform(Bundle payload) {
        Map<String, Object> properties = new HashMap<String, Object>();

        // Each key is tried as a String first and then as a list of string maps, and keys that
        // match neither are left out of the result.
        for (String key : payload.keySet()) {
            String value = tryGetString(payload, key);
            if (value == null) {
                ArrayList<HashMap<String, String>> buckets = tryGetBuckets(payload, key);
                if (buckets != null) {
                    properties.put(key, buckets);
                }
            } else {
                properties.put(key, value);
            }
        }

        return properties;
    }

    private String tryGetString(Bundle payload, String key) {
        return payload.getString(key);
    }

    private ArrayList<HashMap<String, String>> tryGetBuckets(Bundle payload, String key) {
        ArrayList<HashMap<String, String>> value = null;

        try {
            // Because of erasure, only the ArrayList part of the cast is checked at runtime. A
            // value that is not an ArrayList throws ClassCastException and yields null, while a
            // list with other element types is returned as it is.
            value = (ArrayList<HashMap<String, String>>) payload.getSerializable(key);
        } catch (ClassCastException e) {
            return value;
        }
        return value;
    }

    /**
     * Same rules as in EventService: a non-empty sender, source and type, a bundle with at least
     * one key, and a timestamp other than -1.
     */
    private boolean valid(String sender, String source, String type, Bundle payload, long utc) {
        return !(
                TextUtils.isEmpty(sender) ||
                        TextUtils.isEmpty(source) ||
                        TextUtils.isEmpty(type) ||
                        payload == null ||
                        payload.keySet().isEmpty() ||
                        utc == -1
        );
    }
}
