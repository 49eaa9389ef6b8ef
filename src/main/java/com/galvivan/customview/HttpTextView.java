/*
 * Turns web addresses in the text passed to setUrlText into tappable links.
 */
package com.galvivan.customview;

import android.content.Context;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose web addresses in the set text become tappable links.
 */
public class HttpTextView extends TextView {

    public HttpTextView(Context context) {
        super(context);
    }

    public HttpTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HttpTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Null text becomes empty. Linkify adds URL spans to the SpannableString, and
     * LinkMovementMethod is what lets a tap on a span open it; without it the links would show but
     * not respond.
     */
    public void setUrlText(CharSequence text) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        Linkify.addLinks(spannable, Linkify.WEB_URLS);
        setText(spannable);
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
