/*
 * Uploads the configured debug-logs folder as one zip archive and then empties the folder. upload
 * returns NOCONFIG when no folder is configured. It returns SUCCESS after uploading and cleaning,
 * and FAILURE on any exception. On failure only the archives are deleted and the logs are kept for
 * a later attempt. The archive is written inside the folder it compresses, with the serial number
 * in its name, so cleanZips can find it by suffix.
 */
package com.eldara.elemez.debugLogs;

import android.content.Context;

import com.eldara.elemez.configuration.ConfigurationFile;
import com.eldara.elemez.details.SchemeLocator;
import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.logs.Zip;
import com.eldara.elemez.server.HttpStatusException;
import com.eldara.elemez.server.Server;
import com.eldara.elemez.system.Clock;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

public class DebugLogsFolder {
    private static final String TAG = DebugLogsFolder.class.getCanonicalName();

    /**
     * Returned by upload; callers reset their retry count only on SUCCESS.
     */
    public enum Result {
        NOCONFIG,
        SUCCESS,
        FAILURE
    }

    protected ConfigurationFile config;
    protected Server server;
    private final Zip zip;
    protected Clock clock;
    protected SchemeLocator schemeLocator;

    public DebugLogsFolder(Context context) {
        this.config = new ConfigurationFile();
        this.zip = new Zip();
        this.server = new Server(context);
        this.clock = new Clock();
        this.schemeLocator = new SchemeLocator(context);
    }

    public Result upload() {
        Logger.v(DebugLogsFolder.TAG, "upload");

        String debugLogsFolder = this.config.getDebugLogsFolder();

        if (debugLogsFolder == null) {
            Logger.v(DebugLogsFolder.TAG, "upload, folder is null");
            return Result.NOCONFIG;
        }

        // For example, folder /sdcard/logs, time 1000 and serial ABC give
        // /sdcard/logs/1000-ABC-log.zip.
        String zipFileName = debugLogsFolder + "/" + this.clock.currentTimeMillis() + "-" + this.schemeLocator.getSerialNumber() + "-log.zip";

        try {
            Logger.v(DebugLogsFolder.TAG, "upload, compress folder " + debugLogsFolder);
            this.zip.compress(debugLogsFolder, zipFileName, false);

            Logger.v(DebugLogsFolder.TAG, "upload, file " + zipFileName);
            this.server.upload(new File(zipFileName), "upload/debug-log");
            // Deletes everything in the folder, including the archive just uploaded.
            this.clean();

            return Result.SUCCESS;
        } catch (HttpStatusException e) {
            Logger.w(DebugLogsFolder.TAG, "HttpStatusException " + e.getMessage());
            this.cleanZips();
            return Result.FAILURE;
        } catch (IOException e) {
            Logger.w(DebugLogsFolder.TAG, "IOException " + e.getMessage());
            this.cleanZips();
            return Result.FAILURE;
        } catch (Exception e) {
            Logger.w(DebugLogsFolder.TAG, "Exception " + e.getMessage());
            this.cleanZips();
            return Result.FAILURE;
        }
    }

    public void cleanZips() {
        try {
            // A null folder makes new File throw NullPointerException, which the catch below turns
            // into a warning.
            this.cleanDirectory(new File(this.config.getDebugLogsFolder()), new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    // Matches every archive for this device, including ones left by earlier failed
                    // runs.
                    return name.endsWith(DebugLogsFolder.this.schemeLocator.getSerialNumber() + "-log.zip");
                }
            });
        } catch (Exception e) {
            Logger.w(DebugLogsFolder.TAG, e.getMessage());
        }
    }

    public void clean() {
        Logger.v(DebugLogsFolder.TAG, "clean");

        try {
            this.cleanDirectory(new File(this.config.getDebugLogsFolder()), null);
        } catch (Exception e) {
            Logger.w(DebugLogsFolder.TAG, e.getMessage());
        }
    }

    /**
     * The filter is applied at every level, so with a filter a subdirectory is entered only if its
     * own name passes. A null filter lists everything, and listing failures yield null and are
     * skipped.
     */
    private void cleanDirectory(File directory, FilenameFilter filter) {
        String[] files = directory.list(filter);

        if (files != null) {
            for (String file : files) {
                File nextFile = new File(directory + "/" + file);

                if (nextFile.isFile()) {
                    nextFile.delete();
                }

                if (nextFile.isDirectory()) {
                    this.cleanDirectory(nextFile, filter);
                }
            }
        }

        // The configured root itself is kept; each subdirectory is deleted after its contents.
        // File.delete does nothing on a non-empty directory, so a subdirectory holding files the
        // filter skipped stays.
        if (!directory.getPath().equals(this.config.getDebugLogsFolder())) {
            directory.delete();
        }
    }
}
