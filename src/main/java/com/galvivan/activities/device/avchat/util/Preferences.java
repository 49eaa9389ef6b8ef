/*
 * Writes the video-call account and token into the private "avchat" preferences file, opened
 * through the application context.
 */
package com.galvivan.activities.device.avchat.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvivan.application.AppApplication;

/**
 * Keeps the IM account and token of the video-call sign-in between starts.
 */
public class Preferences {

    private static final String KEY_USER_ACCOUNT = "account";
    private static final String KEY_USER_TOKEN = "token";

    public static void saveUserAccount(String account) {
        // commit writes synchronously on the calling thread and blocks until the write has
        // finished.
        preferences().edit().putString(KEY_USER_ACCOUNT, account).commit();
    }

    public static void saveUserToken(String token) {
        preferences().edit().putString(KEY_USER_TOKEN, token).commit();
    }

    /**
     * Opens the file on every call. It depends on AppApplication.appContext being set before first
     * use.
     */
    private static SharedPreferences preferences() {
        return AppApplication.appContext.getSharedPreferences("avchat", Context.MODE_PRIVATE);
    }
}
