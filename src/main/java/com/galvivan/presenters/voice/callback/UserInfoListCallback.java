package com.galvivan.presenters.voice.callback;

/**
 * A page of friends, as RecordLoadPresenter reports it.
 */
public interface UserInfoListCallback extends UserListCallback {
}
