/*
 * Singleton over the private preferences file "config" that reads and writes booleans and ints by
 * key.
 */
package com.brirerel.galmevo.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file.
 */
public class QSharedConfig {

    private static final String NAME = "config";
    private static QSharedConfig instance;

    private final Context context;
    private final SharedPreferences preferences;

    private QSharedConfig(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static synchronized QSharedConfig getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Only the application context is cached, so callers may pass any context. A different
        // application context replaces the instance.
        if (instance == null || instance.context != app) {
            instance = new QSharedConfig(app);
        }
        return instance;
    }

    public boolean readBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public int readInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    /**
     * apply updates the in-memory values at once and writes to disk in the background, so a read
     * right after sees the new value.
     */
    public void writeData(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void writeData(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
