/*
 * Keeps one lazily created instance. Its four formatting methods all give the same result, passing
 * context, text and type unchanged to FaceConversionUtil's getExpressionString.
 */
package com.galvivan.util;

import android.content.Context;
import android.text.SpannableString;

/**
 * Message text as the lists show it, as FaceConversionUtil makes it.
 */
public class TextFormatter {

    private static TextFormatter instance;

    /**
     * It is synchronized so that two threads calling it at once cannot each create an instance.
     */
    public static synchronized TextFormatter getInstance() {
        if (instance == null) {
            instance = new TextFormatter();
        }
        return instance;
    }

    public SpannableString formatText(Context context, String text, int type) {
        return FaceConversionUtil.getInstace().getExpressionString(context, text, type);
    }

    public SpannableString format(Context context, String text, int type) {
        return formatText(context, text, type);
    }

    public SpannableString formatFace(Context context, String text, int type) {
        return formatText(context, text, type);
    }

    public SpannableString toSpannable(Context context, String text, int type) {
        return formatText(context, text, type);
    }
}
