/*
 * Reads settings from the first properties file found across SearchDirectories and turns single
 * keys into typed values with fallbacks. The parsed Properties sit in a static field that every
 * instance shares, guarded by one static lock. The field is loaded when the class initialises,
 * cleared by resetPropertiesFile and reloaded lazily by the next getProperty call. Getters return
 * defaults when the file or key is absent, and numeric getters also fall back when the text is not
 * a valid long.
 */
package com.eldara.elemez.configuration;

import android.app.AlarmManager;

import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.system.SearchDirectories;
import com.eldara.reyna.blackout.Time;
import com.eldara.reyna.blackout.TimeRange;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ConfigurationFile {
    private static final String TAG = "com.eldara.elemez.configuration.ConfigurationFile";
    public static final String elemezPropertiesFileName = "elemez.properties";
    protected static final String zebraEnterpriseConfigurationFilePath = "/enterprise/usr/elemez";

    /**
     * The lock is static because properties is static: every instance and thread must use the same
     * lock for the cache.
     */
    private static final Lock lock = new ReentrantLock();
    private static Properties properties = loadPropertiesFile();

    public ConfigurationFile() {
    }

    public TimeRange getBlackoutRange() {
        // This uses the same key as getWwanBlackoutRanges, which returns the raw text.
        String blackout = getProperty("cellular-blackout");
        TimeRange range = null;

        // For "2200-0600", characters 0-1 and 2-3 give 22:00, characters 5-6 and 7-8 give 06:00,
        // and the character at index 4 is skipped. A string shorter than nine characters, or one
        // with non-digits there, throws and is logged, and range stays null.
        if (blackout != null) {
            try {
                // Expected format: HHMM?HHMM (start and stop time)
                Time start = new Time(Integer.parseInt(blackout.substring(0, 2), 10), Integer.parseInt(blackout.substring(2, 4), 10));
                Time stop = new Time(Integer.parseInt(blackout.substring(5, 7), 10), Integer.parseInt(blackout.substring(7, 9), 10));

                range = new TimeRange(start, stop);
            } catch (Exception e) {
                Logger.e(TAG, e.getMessage());
            }
        }

        return range;
    }

    public String getGroup() {
        String group = this.getProperty("group");
        if (group == null)
            group = "unknown";

        return group;
    }

    public long getStorageSizeLimit() {
        // Falls back to NOT_SET (-1) when the key is absent or cannot be parsed.
        long size = this.getNumericProperty("storage-size-limit", Configuration.NOT_SET);
        Logger.v(TAG, "getStorageSizeLimit, size: " + size);
        return size;
    }

    public long getFlashReportingRecurringInterval() {
        // AlarmManager here is the platform class, so INTERVAL_DAY is one day in milliseconds. The
        // other reporting intervals use the same default.
        return this.getNumericProperty("flash-reporting-recurring-interval", AlarmManager.INTERVAL_DAY);
    }

    public long getRamReportingRecurringInterval() {
        return this.getNumericProperty("ram-reporting-recurring-interval", AlarmManager.INTERVAL_DAY);
    }

    public long getBatterySnapshotReportingRecurringInterval() {
        return this.getNumericProperty("battery-snapshot-reporting-recurring-interval", AlarmManager.INTERVAL_DAY);
    }

    public String getDebugLogsFolder() {
        String folder = this.getProperty("logs-folder");

        Logger.v(TAG, "getDebugLogsFolder, folder: " + folder);
        // Returns null both for an absent key and for a path that does not exist, so callers get
        // either null or a path that existed when checked.
        if (folder == null) {
            Logger.v(TAG, "getDebugLogsFolder, folder null");
            return null;
        }

        File directory = new File(folder);
        if (!directory.exists()) {
            Logger.v(TAG, "getDebugLogsFolder, folder null");
            return null;
        }

        Logger.v(TAG, "getDebugLogsFolder, folder exists");

        return folder;
    }

    public long getDebugLogsInterval() {
        String debugLogsInterval = this.getProperty("logs-uploading-recurring-interval");
        if (debugLogsInterval == null) {
            return AlarmManager.INTERVAL_DAY;
        } else {
            return parseLong(debugLogsInterval, AlarmManager.INTERVAL_DAY);
        }
    }

    public boolean getGpsCollectionAllowed() {
        String gpsCollectionAllowed = this.getProperty("gps-collection-allowed");
        // Boolean.parseBoolean accepts "true" in any case; any other text, or an absent key, gives
        // false.
        return gpsCollectionAllowed != null && Boolean.parseBoolean(gpsCollectionAllowed);
    }

    public long getGpsReportingRecurringInterval() {
        return this.getNumericProperty("gps-reporting-recurring-interval", AlarmManager.INTERVAL_DAY);
    }

    public long getNetworkFailMinBlackoutTime() {
        return this.getNumericProperty("netfail-min-blackout-time", 120000L);
    }

    public long getNetworkFailMaxAdditionalBlackout() {
        return this.getNumericProperty("netfail-max-additional-blackout", 300000L);
    }

    public String getWlanBlackoutRanges() {
        return this.getProperty("wlan-blackout-ranges");
    }

    public String getWwanBlackoutRanges() {
        return this.getProperty("cellular-blackout");
    }

    public boolean getWwanRoamingBlackout() {
        String wwanRoamingBlackout = this.getProperty("wwan-roaming-blackout");
        // Defaults to true: only the exact text "false" turns it off, so "False" or an absent key
        // leaves it on. getBatchUploadAllowed follows the same rule.
        return !"false".equals(wwanRoamingBlackout);

    }

    public boolean getOnChargeBlackout() {
        String onChargeBlackout = this.getProperty("on-charge-blackout");
        // Defaults to false: only the exact, case-sensitive "true" turns it on.
        return "true".equals(onChargeBlackout);
    }

    public boolean getOffChargeBlackout() {
        String offChargeBlackout = this.getProperty("off-charge-blackout");
        return "true".equals(offChargeBlackout);
    }

    public long getNetworkInformationReportingRecurringInterval() {
        return this.getNumericProperty("network-information-wlan-reporting-recurring-interval", AlarmManager.INTERVAL_DAY);
    }

    public long getNetworkInformationCollectionInterval() {
        return this.getNumericProperty("network-information-wlan-collection-interval", AlarmManager.INTERVAL_HOUR);
    }

    public boolean getNetworkInformationCollectionAllowed() {
        String networkInformationCollectionAllowed = this.getProperty("network-information-collection-allowed");
        return networkInformationCollectionAllowed != null && Boolean.parseBoolean(networkInformationCollectionAllowed);
    }

    public boolean getBatchUploadAllowed() {
        String batchUploadAllowed = this.getProperty("batch-upload-allowed");
        return !"false".equals(batchUploadAllowed);
    }

    /**
     * Tries each directory in order and returns the first file that loads. An error on one path is
     * logged and the next path is tried; null means no path gave a file.
     */
    private static Properties loadPropertiesFile() {
        String[] searchPaths = SearchDirectories.getSearchDirectories();
        for (String searchPath : searchPaths) {
            try {
                File file = new File(searchPath, elemezPropertiesFileName);
                if (file.exists()) {
                    FileInputStream fis = new FileInputStream(file);
                    try {
                        Properties properties = new Properties();
                        properties.load(fis);
                        return properties;
                    } finally {
                        // Closing in finally releases the stream whether load succeeds or throws.
                        fis.close();
                    }
                }
            } catch (Exception e) {
                Logger.v(TAG, e.getMessage());
            }
        }

        return null;
    }

    public static void resetPropertiesFile() {
        lock.lock();

        // Only the cache is dropped; the file is read again by the next getProperty call.
        properties = null;

        lock.unlock();
    }

    private long getNumericProperty(String property, long defaultValue) {
        String value = getProperty(property);

        if (value != null) {
            return parseLong(value, defaultValue);
        } else {
            return defaultValue;
        }
    }


    private String getProperty(String propertyName) {
        try {
            lock.lock();
            // Reloads when the cache was reset or the earlier load found nothing, so a file that
            // appears later is picked up on a later read.
            if (properties == null) {
                properties = loadPropertiesFile();
            }

            // With no file in any directory, every getter falls back to its default.
            if (properties == null) return null;
            return properties.getProperty(propertyName);
        } finally {
            lock.unlock();
        }
    }

    private long parseLong(String value, long defaultValue) {
        long longValue = defaultValue;
        try {
            // Long.valueOf does not trim, so " 60000" or "1h" throws NumberFormatException and the
            // default is returned.
            longValue = Long.valueOf(value);
        } catch (NumberFormatException e) {
            Logger.e(TAG, e.getMessage());
        }
        return longValue;
    }

	public long getRegistrationWwanBlackout() {
        // Defaults to 0 when the key is absent or cannot be parsed.
        return getNumericProperty("registration-wwan-blackout", 0);
	}
}
