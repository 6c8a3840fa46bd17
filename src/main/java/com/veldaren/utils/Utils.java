package com.veldaren.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes string settings in the app's shared preferences, Constant.SHARED_PREFS.
 */
public class Utils {

    public static void saveToUserDefaults(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences(Constant.SHARED_PREFS, Context.MODE_PRIVATE);
        preferences.edit().putString(key, value).commit();
    }

    /**
     * Returns null when nothing is stored under the key.
     */
    public static String getFromUserDefaults(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(Constant.SHARED_PREFS, Context.MODE_PRIVATE);
        return preferences.getString(key, null);
    }
}
