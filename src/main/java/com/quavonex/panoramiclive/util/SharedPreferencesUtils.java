/*
 * Reads and writes boolean flags in the private preference file named config. put uses apply, so
 * the disk write happens asynchronously while reads see the new value at once.
 */
package com.quavonex.panoramiclive.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置（是否首次启动等）
 */
public class SharedPreferencesUtils {
    private final SharedPreferences sp;

    public SharedPreferencesUtils(Context context) {
        sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public boolean get(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }
}
