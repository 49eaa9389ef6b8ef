package com.galvivan.presenters.common.callback;

import com.galvivan.presenters.group.callback.DiscussListCallback;

/**
 * Discussion messages of a device group, loaded or sent.
 */
public interface MessageListCallback extends DiscussListCallback {
}
