/*
 * Both methods return NetworkUtil2.isNetworkAvailable, which is true only when an active network
 * is connected.
 */
package com.galvivan.library.utils;

import android.content.Context;

import com.galvivan.library.util.NetworkUtil2;

/**
 * Network state from the ConnectivityManager.
 */
public class NetworkUtil {

    public static boolean checkNetworkState(Context context) {
        return NetworkUtil2.isNetworkAvailable(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return NetworkUtil2.isNetworkAvailable(context);
    }
}
