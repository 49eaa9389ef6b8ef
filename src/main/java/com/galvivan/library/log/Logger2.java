/*
 * Writes debug, info and error lines to logcat under the fixed tag. print and printf log at debug
 * level with no extra arguments.
 */
package com.galvivan.library.log;

import android.util.Log;

import java.util.Arrays;

/**
 * Logcat output under one tag. Extra arguments are appended to the message.
 */
public class Logger2 {

    private static final String TAG = "Logger2";

    public static void log(String message, Object... args) {
        Log.d(TAG, text(message, args));
    }

    public static void debug(String message, Object... args) {
        Log.d(TAG, text(message, args));
    }

    public static void info(String message, Object... args) {
        Log.i(TAG, text(message, args));
    }

    public static void error(String message, Object... args) {
        Log.e(TAG, text(message, args));
    }

    /**
     * Passes no arguments, so the line is exactly the message text, the same as log(message).
     */
    public static void print(String message) {
        Log.d(TAG, text(message));
    }

    public static void printf(String message) {
        Log.d(TAG, text(message));
    }

    /**
     * A null message becomes "null". Arguments are appended in array form: text("x", 1, "a") gives
     * "x [1, a]". An empty or null args array leaves only the message.
     */
    private static String text(String message, Object... args) {
        String text = String.valueOf(message);
        return args == null || args.length == 0 ? text : text + " " + Arrays.toString(args);
    }
}
