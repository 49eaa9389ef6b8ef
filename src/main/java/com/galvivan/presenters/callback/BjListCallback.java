package com.galvivan.presenters.callback;

/**
 * A page of friends to pick group members from.
 */
public interface BjListCallback extends com.galvivan.presenters.voice.callback.UserListCallback {
}
