package com.galvivan.presenters.voice.callback;

/**
 * failed carries the message text.
 */
public interface ResultCallback {

    void success();

    void failed(String msg);
}
