package com.galvivan.presenters.voice.callback;

/**
 * The member list of a group, as RecordLoadPresenter reports it.
 */
public interface GroupMemberListCallback extends MemberListCallback {
}
