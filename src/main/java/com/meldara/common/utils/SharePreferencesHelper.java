/*
 * Wraps one private SharedPreferences file. Each getInstance call returns a new wrapper over the
 * same file and remembers the application context, so later calls may pass null.
 */
package com.meldara.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preference file.
 */
public class SharePreferencesHelper {
    private static final String FILE_NAME = "record_preferences";
    /**
     * Only the application context is kept, so this static field holds no activity.
     */
    private static Context appContext;
    private final SharedPreferences preferences;

    private SharePreferencesHelper(Context context) {
        preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Callers may pass a null context (a detached fragment's activity): the last one given serves.
     */
    public static SharePreferencesHelper getInstance(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
        // If no non-null context has been passed yet, this constructs with null and throws
        // NullPointerException.
        return new SharePreferencesHelper(appContext);
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    /**
     * A missing key reads as 0, which AppConfig treats as the non-beta environment.
     */
    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * commit writes to disk before returning, unlike the apply used by putString, so the value is
     * stored once this call returns.
     */
    public void syncPutString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public void syncPutInt(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    public void removeForKey(String key) {
        preferences.edit().remove(key).commit();
    }

    public void clearAll() {
        preferences.edit().clear().commit();
    }
}
