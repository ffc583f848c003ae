package com.dalvatix.utils;

/**
 * Wraps android.util.Log; a null message is logged as "null" instead of throwing.
 */
public class Log {

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    /**
     * Exception messages can be null; the stack trace still goes out through tr.
     */
    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, String.valueOf(msg), tr);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }
}
