package com.galvivan.presenters.callback;

/**
 * The group member list of the add or delete members screen.
 */
public interface AhListCallback extends com.galvivan.presenters.voice.callback.MemberListCallback {
}
