package com.galvivan.util;

import android.content.Context;
import android.text.SpannableString;

/**
 * Turns message text into the styled text the lists show. The app's faces are quick phrases sent
 * as text, so the text is shown as it is; null shows as "".
 */
public class FaceConversionUtil {

    private static FaceConversionUtil instance;

    public static synchronized FaceConversionUtil getInstace() {
        if (instance == null) {
            instance = new FaceConversionUtil();
        }
        return instance;
    }

    /** type 0 is typed text, 1 a face phrase; both show their text. */
    public SpannableString getExpressionString(Context context, String text, int type) {
        return new SpannableString(text == null ? "" : text);
    }
}
