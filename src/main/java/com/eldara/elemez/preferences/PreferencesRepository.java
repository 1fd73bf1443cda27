package com.eldara.elemez.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.eldara.elemez.logger.Logger;
import com.google.gson.Gson;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Wrapper over the default SharedPreferences. Every write is committed synchronously, and the
 * returned success flag is not checked.
 */
public class PreferencesRepository {

    private static final String TAG = PreferencesRepository.class.getName();
    private final Context context;

    public PreferencesRepository(Context context) {
        this.context = context;
    }

    public void saveSerializable(String key, Serializable serializable) {

        Gson gson = new Gson();
        String json = gson.toJson(serializable);

        this.saveString(key, json);
    }

    public void saveString(String key, String value) {

        Logger.v(TAG, "saveString");

        Editor editor = getEditor(context);
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Stored as one string with each value followed by '|', e.g. {a, b} becomes "a|b|". Values
     * must not contain '|', or they come back split.
     */
    public void saveStrings(String key, Set<String> value) {

        Logger.v(TAG, value.toString());

        StringBuilder stringBuilder = new StringBuilder();
        for (String string : value) {
            stringBuilder.append(string).append("|");
        }

        Editor editor = getEditor(context);
        editor.putString(key, stringBuilder.toString());
        editor.commit();
    }

    /**
     * value is unboxed, so passing null throws NullPointerException.
     */
    public void saveLong(String key, Long value) {

        Logger.v(TAG, String.valueOf(value));

        Editor editor = getEditor(context);
        editor.putLong(key, value);
        editor.commit();
    }

    public void saveBoolean(String key, boolean value) {

        Logger.v(TAG, String.valueOf(value));

        Editor editor = getEditor(context);
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * An absent key gives null json, and Gson returns null for it.
     */
    public <T> T getSerializable(String key, Type typeOfT) {

        String json = this.getString(key);
        Gson gson = new Gson();

        return gson.fromJson(json, typeOfT);
    }

    public String getString(String key) {

        return this.getString(key, null);
    }

    public String getString(String key, String defaultString) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(key, defaultString);
    }

    public Set<String> getStrings(String key) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String values = preferences.getString(key, null);

        if (values == null || values.isEmpty()) {
            return new HashSet<>();
        }

        // split drops the trailing empty piece left by the final '|', so "a|b|" reads back as {a,
        // b}. Order is not kept.
        return new HashSet<>(Arrays.asList(values.split("\\|")));
    }

    public long getLong(String key) {

        // -1 stands for absent, so a stored -1 can't be told apart from no value.
        return this.getLong(key, -1);
    }

    public long getLong(String key, long defaultLong) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getLong(key, defaultLong);
    }

    public boolean getBoolean(String key) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // An absent key reads as false.
        return preferences.getBoolean(key, false);
    }

    public void clear(String key) {

        Editor editor = getEditor(context);
        editor.remove(key);
        editor.commit();
    }

    public Editor getEditor(Context context) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.edit();
    }
}
