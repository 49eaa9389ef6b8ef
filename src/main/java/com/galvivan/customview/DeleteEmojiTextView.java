/*
 * Installs one InputFilter that takes every UTF-16 surrogate char and every char from U+2600 to
 * U+27BF out of each typed or pasted range, keeping the rest in their order.
 */
package com.galvivan.customview;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText that drops emoji (characters outside the Basic Multilingual Plane and the common
 * symbol blocks) from what is typed or pasted.
 */
public class DeleteEmojiTextView extends EditText {

    public DeleteEmojiTextView(Context context) {
        super(context);
        init();
    }

    public DeleteEmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DeleteEmojiTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                       int dstart, int dend) {
                StringBuilder kept = new StringBuilder();
                boolean dropped = false;
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    // Both halves of a surrogate pair are dropped: typing "a", U+1F600 and "b"
                    // arrives as four chars and is kept as "ab".
                    if (Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF)) {
                        dropped = true;
                    } else {
                        kept.append(c);
                    }
                }
                // Returning null tells the framework to accept the source unchanged, so text with
                // nothing to drop keeps its spans.
                return dropped ? kept : null;
            }
        }});
    }
}
