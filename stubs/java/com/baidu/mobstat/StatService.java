// Stand-in for Baidu Mobstat StatService: statistics are not sent anywhere.
package com.baidu.mobstat;

import android.content.Context;
import android.support.v4.app.Fragment;

public class StatService {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onResume(Fragment fragment) {
    }

    public static void onPause(Fragment fragment) {
    }

    public static void onPageStart(Context context, String pageName) {
    }

    public static void onPageEnd(Context context, String pageName) {
    }

    public static void onEvent(Context context, String eventId, String label, int acc) {
    }
}
