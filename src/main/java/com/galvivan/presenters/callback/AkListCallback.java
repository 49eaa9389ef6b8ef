package com.galvivan.presenters.callback;

/**
 * Discussion messages of a group, loaded or sent.
 */
public interface AkListCallback extends com.galvivan.presenters.voice.callback.MessageListCallback {
}
