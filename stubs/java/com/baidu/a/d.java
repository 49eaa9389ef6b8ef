// Stand-in for the obfuscated Baidu Mobstat StatService (com.baidu.a.d): statistics are not sent anywhere.
package com.baidu.a;

import android.content.Context;
import android.support.v4.app.Fragment;

public class d {

    public static void a(Context context) {
    }

    public static void b(Context context) {
    }

    public static void a(Fragment fragment) {
    }

    public static void b(Fragment fragment) {
    }

    public static void a(Context context, String pageName) {
    }

    public static void b(Context context, String pageName) {
    }

    public static void a(Context context, String eventId, String label, int acc) {
    }
}
