package com.galvivan.library.utils;

import android.util.Log;

import java.util.Arrays;

/**
 * Logcat output under one tag. Extra arguments are appended to the message.
 */
public class LogUtil {

    private static final String TAG = "LogUtil";

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void log(String message, Object... args) {
        String text = String.valueOf(message);
        Log.d(TAG, args.length == 0 ? text : text + " " + Arrays.toString(args));
    }
}
