/*
 * Holds one set of settings: a configuration interval, a passive geo flag, a world token, a
 * download URL and a storage limit. It is built either from saved preferences, with defaults for
 * missing keys, or from a JSON object. save writes part of it back to preferences, and getHash
 * reduces four of the fields to a string.
 */
package com.eldara.elemez.configuration;

import android.content.Context;

import com.eldara.elemez.preferences.PreferencesRepository;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Configuration implements Serializable {
    protected static final String GEO_PASSIVE_ENABLED = "configuration:geoPassiveEnabled";
    protected static final String CONFIGURATION_INTERVAL = "configuration:interval";
    public static final String DOWNLOAD_URL = "configuration:downloadURL";
    public static final int NOT_SET = -1;
    public static final int UNLIMITED_STORAGE = 0;

    protected long configurationInterval;
    private boolean geoPassiveEnabled;
    private String worldToken;
    private String downloadURL;

    private long storageSizeLimit;

    /**
     * On this path worldToken stays null and storageSizeLimit stays 0, the same value as
     * UNLIMITED_STORAGE.
     */
    public Configuration(Context context) {
        PreferencesRepository preferencesRepository = new PreferencesRepository(context);

        this.configurationInterval = preferencesRepository.getLong(CONFIGURATION_INTERVAL, 21600L);
        this.geoPassiveEnabled = preferencesRepository.getBoolean(GEO_PASSIVE_ENABLED);
        this.downloadURL = preferencesRepository.getString(DOWNLOAD_URL, "elemez.com/api/1/client/download");
    }

    /**
     * config.interval, geo.passive.enabled and download.url are required, and a missing one throws
     * JSONException. world and storage are optional; for example,
     * {"storage":{"androidTotalLimit":500}} sets the limit to 500, and without that entry the
     * limit stays 0.
     */
    public Configuration(JSONObject configuration) throws JSONException {
        this.configurationInterval = configuration.getJSONObject("config").getLong("interval");
        this.geoPassiveEnabled = configuration.getJSONObject("geo").getJSONObject("passive").getBoolean("enabled");
        this.downloadURL = configuration.getJSONObject("download").getString("url");
        if (configuration.has("world")) {
            this.worldToken = configuration.getJSONObject("world").getString("token");
        }
        if (configuration.has("storage")) {
            if (configuration.getJSONObject("storage").has("androidTotalLimit")) {
                this.storageSizeLimit = configuration.getJSONObject("storage").getLong("androidTotalLimit");
            }
        }
    }

    public String getHash() {
        // Joins interval, passive flag, world token and URL with colons; for example, with no
        // token the result is 21600:false:null: followed by the URL. The storage limit is not
        // included, so two configurations that differ only in that limit give the same string.
        return String.format("%s:%s:%s:%s", this.getConfigurationInterval(), this.isGeoPassiveEnabled(), this.getWorldToken(), this.getDownloadURL());
    }

    public long getConfigurationInterval() {
        return configurationInterval;
    }

    public boolean isGeoPassiveEnabled() {
        return geoPassiveEnabled;
    }

    public String getWorldToken() {
        return worldToken;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public long getStorageSizeLimit() {
        return storageSizeLimit;
    }

    /**
     * Only interval, passive flag and URL are written, so a Configuration later rebuilt from
     * preferences has no world token and a storage limit of 0.
     */
    public void save(Context context) {
        PreferencesRepository preferencesRepository = new PreferencesRepository(context);
        preferencesRepository.saveLong(CONFIGURATION_INTERVAL, this.configurationInterval);
        preferencesRepository.saveBoolean(GEO_PASSIVE_ENABLED, this.geoPassiveEnabled);
        preferencesRepository.saveString(DOWNLOAD_URL, this.getDownloadURL());
    }
}
