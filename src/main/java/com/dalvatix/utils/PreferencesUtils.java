package com.dalvatix.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the private "children" preferences file, as Util does.
 */
public class PreferencesUtils {
    private static final String NAME = "children";

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return get(context).getString(key, defValue);
    }

    /**
     * commit writes to disk synchronously, so the caller waits until the file is written.
     */
    public static void putString(Context context, String key, String value) {
        get(context).edit().putString(key, value).commit();
    }

    /**
     * Throws ClassCastException if key holds a value of another type, such as one saved by
     * putString.
     */
    public static int getInt(Context context, String key, int defValue) {
        return get(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        get(context).edit().putInt(key, value).commit();
    }
}
