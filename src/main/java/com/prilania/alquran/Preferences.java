/*
 * Typed reads and writes over the default SharedPreferences that the application and its screens
 * share. Each put goes through apply, which updates the in-memory values at once and saves them in
 * the background. applyStorageLocation casts the application context to AlQuranApp and sets its
 * defaultStorage from storage_location, so it has to run before any storage path is built, as
 * onCreate does.
 */
package com.prilania.alquran;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings, kept in the default shared preferences. Every put writes at once.
 */
public class Preferences {

    private final SharedPreferences preferences;

    public Preferences(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putInt(String key, int value) {
        // A read in this process sees the new value as soon as apply returns, before it reaches
        // disk.
        preferences.edit().putInt(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Returns once every earlier write is on disk.
     */
    public void flush(Context context) {
        preferences.edit().commit();
    }

    /**
     * storage_location 0 keeps downloads in private internal storage, any other value in public
     * external storage.
     */
    public void applyStorageLocation(Context context) {
        ((AlQuranApp) context.getApplicationContext()).defaultStorage = getInt("storage_location", 0) == 0
                ? AlQuranApp.StorageLocation.PRIVATE_INTERNAL : AlQuranApp.StorageLocation.PUBLIC_EXTERNAL;
    }
}
