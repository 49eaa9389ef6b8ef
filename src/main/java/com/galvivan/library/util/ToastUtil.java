/*
 * Shows short toasts from text or a resource id. One showToast overload takes the duration from
 * the caller.
 */
package com.galvivan.library.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts from text or a string resource.
 */
public class ToastUtil {

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * An int argument selects this overload and is read as a string resource id, not as text.
     * showToast(context, 5) therefore looks up resource 5.
     */
    public static void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String text) {
        show(context, text);
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }

    /**
     * The duration is passed to Toast as given, for example Toast.LENGTH_LONG.
     */
    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public static void showRes(Context context, int resId) {
        show(context, resId);
    }
}
