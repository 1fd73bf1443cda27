/*
 * Watches a path and turns changes to the properties file into a broadcast. onEvent runs on
 * FileObserver's own thread and posts the work to the supplied Handler. There, if the changed name
 * matches ConfigurationFile.elemezPropertiesFileName, the shared properties cache is reset and an
 * intent carrying the path and event code is broadcast.
 */
package com.eldara.elemez.configuration;

import android.content.Context;
import android.content.Intent;
import android.os.FileObserver;
import android.os.Handler;
import android.text.TextUtils;

import com.eldara.elemez.logger.Logger;

public class ConfigurationFileObserver extends FileObserver {
    private static final String TAG = "com.eldara.elemez.configuration.ConfigurationFileObserver";

    private static final String FileChangedIntentAction = "elemez.intent.action.ConfigurationFileChanged";
    private static final String FileChangedIntentPathKey = "path";
    private static final String FileChangedIntentEventKey = "event";

    protected Handler eventsHandler;
    protected final Context context;

    public ConfigurationFileObserver(String path, int mask, final Context context, Handler handler) {
        super(path, mask);
        this.eventsHandler = handler;
        this.context = context;
    }

    @Override
    public void onEvent(final int event, final String path) {
        Logger.v(TAG, "onEvent " + path);

        // A null or empty path is dropped before anything is posted.
        if (TextUtils.isEmpty(path)) return;

        final String fileName = path;
        final Context observerContext = this.context;
        final int fileEvent = event;
        eventsHandler.post(new Runnable() {
            @Override
            public void run() {
                Logger.v(TAG, "post " + fileName);

                // The comparison ignores case, so "ELEMEZ.PROPERTIES" also matches; other names
                // are ignored.
                if (fileName.equalsIgnoreCase(ConfigurationFile.elemezPropertiesFileName)) {
                    Logger.v(TAG, "sendBroadcast" + fileName);
                    // The cache is reset before the broadcast so that anything reading
                    // ConfigurationFile in response loads the file again instead of using the old
                    // values.
                    ConfigurationFile.resetPropertiesFile();
                    Intent intent = new Intent(FileChangedIntentAction);
                    intent.putExtra(FileChangedIntentPathKey, fileName);
                    intent.putExtra(FileChangedIntentEventKey, fileEvent);
                    observerContext.sendBroadcast(intent);
                }
            }
        });
    }
}
