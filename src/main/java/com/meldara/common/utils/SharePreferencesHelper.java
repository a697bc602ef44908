package com.meldara.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preference file.
 */
public class SharePreferencesHelper {
    private static final String FILE_NAME = "record_preferences";
    private final SharedPreferences preferences;

    private SharePreferencesHelper(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static SharePreferencesHelper getInstance(Context context) {
        return new SharePreferencesHelper(context);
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

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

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
