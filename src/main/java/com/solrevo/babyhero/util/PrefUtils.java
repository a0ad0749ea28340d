/*
 * Boolean settings kept in the private "config" preferences file, and a key never written reads as
 * defValue. putBoolean commits synchronously, so a getBoolean right after it sees the new value.
 */
package com.solrevo.babyhero.util;

import android.content.Context;

/**
 * 应用设置, 存在 SharedPreferences "config" 里.
 */
public class PrefUtils {
    private static final String NAME = "config";

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }
}
