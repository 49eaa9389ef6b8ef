/*
 * Callback for a text target: it can set the text or the hint, clear, and hide.
 */
package com.galvivan.presenters.activity;

public interface TextCallback {
    void setText(String text);
    void clear();
    void hide();

    void setHint(String hint);
}
