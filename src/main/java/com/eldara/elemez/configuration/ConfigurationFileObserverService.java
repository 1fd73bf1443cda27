/*
 * Keeps a file observer running on each configuration search directory for as long as the service
 * lives. Each processed intent gets the current directory list from SearchDirectories. It starts a
 * ConfigurationFileObserver for every directory not already in the map. Each observer gets this
 * service and the shared Handler. onCreating must run before any intent is processed, because the
 * map, Handler and FileUtil are only created there. onDestroying stops every observer and empties
 * the map.
 */
package com.eldara.elemez.configuration;

import android.content.Context;
import android.content.Intent;
import android.os.FileObserver;
import android.os.Handler;

import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.system.BackgroundService;
import com.eldara.elemez.system.FileUtil;
import com.eldara.elemez.system.SearchDirectories;

import java.io.IOException;
import java.util.HashMap;

public class ConfigurationFileObserverService extends BackgroundService {
    private static final String TAG = ConfigurationFileObserverService.class.getCanonicalName();

    /**
     * Keyed by directory path, so repeated intents skip directories that are already watched
     * instead of adding duplicate observers.
     */
    protected volatile HashMap<String, ConfigurationFileObserver> observers;
    protected FileUtil fileUtil;

    /**
     * Created in onCreating with no looper argument, so it posts to the looper of the thread that
     * ran onCreating; every observer shares it.
     */
    protected volatile Handler eventsHandler;
    /**
     * OR-ed with maskCreateDelete when each observer is built. Observers then report content
     * changes, renames and creation or deletion, including the watched directory itself being
     * moved or deleted.
     */
    protected static final int maskModifyMoved = FileObserver.MODIFY | FileObserver.MOVED_FROM | FileObserver.MOVED_TO | FileObserver.MOVE_SELF;
    protected static final int maskCreateDelete = FileObserver.CREATE | FileObserver.DELETE | FileObserver.DELETE_SELF;

    public ConfigurationFileObserverService() {
        super(ConfigurationFileObserverService.TAG);
    }

    public static void start(Context context) {
        Intent intent = new Intent();
        ConfigurationFileObserverService.start(context, intent);
    }

    public static void start(Context context, Intent intent) {
        Logger.v(ConfigurationFileObserverService.TAG, "start");
        // Copied so that setClass retargets only the copy, not the caller's intent.
        intent = new Intent(intent);
        intent.setClass(context, ConfigurationFileObserverService.class);
        context.startService(intent);
    }

    public static void stop(Context context) {
        Logger.v(ConfigurationFileObserverService.TAG, "stop");
        Intent intent = new Intent();
        intent.setClass(context, ConfigurationFileObserverService.class);
        context.stopService(intent);
    }

    @Override
    protected void onCreating() {
        Logger.v(ConfigurationFileObserverService.TAG, "onCreating");

        this.eventsHandler = new Handler();
        this.observers = new HashMap<String, ConfigurationFileObserver>();
        this.fileUtil = new FileUtil();
    }

    @Override
    protected void onDestroying() {
        Logger.v(ConfigurationFileObserverService.TAG, "onDestroying");

        // Entries are only ever put non-null in onProcessIntent, so the check simply guards the
        // stopWatching call.
        for (ConfigurationFileObserver observer : this.observers.values()) {
            if (observer != null) {
                observer.stopWatching();
            }
        }

        this.observers.clear();
    }

    @Override
    protected void onProcessIntent(Intent intent) {
        Logger.v(ConfigurationFileObserverService.TAG, "onProcessIntent");

        String[] directories = SearchDirectories.getSearchDirectories();

        for (String directory : directories) {
            if (!this.observers.containsKey(directory)) {
                Logger.v(ConfigurationFileObserverService.TAG, "onProcessIntent " + directory);

                // Compared case-insensitively. This one directory is created with mode 755 before
                // its observer starts.
                if (directory.equalsIgnoreCase("/enterprise/usr/elemez")) {
                    this.createDirectoryAndSetPermissions(directory);
                }

                ConfigurationFileObserver observer = new ConfigurationFileObserver(directory, maskModifyMoved | maskCreateDelete, this, this.eventsHandler);
                observer.startWatching();

                // Stored even when directory creation failed, so later intents neither retry the
                // creation nor add a second observer.
                this.observers.put(directory, observer);
            }
        }
    }

    private void createDirectoryAndSetPermissions(String directory) {
        // On mkdir failure, permissions are not set and the failure is only logged. The caller
        // carries on and watches the path anyway.
        if (!this.fileUtil.mkdir(directory)) {
            Logger.e(ConfigurationFileObserverService.TAG, "failed to create directory" + directory);

        } else {
            try {
                // Octal 755 gives the owner read, write and execute, and everyone else read and
                // execute.
                this.fileUtil.setPermissions(directory, "755");
            } catch (IOException e) {
                Logger.e(ConfigurationFileObserverService.TAG, e.getMessage());
            }
        }
    }
}
