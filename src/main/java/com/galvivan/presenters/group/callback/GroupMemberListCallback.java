package com.galvivan.presenters.group.callback;

/**
 * The member list of a device group, as HwGroupMemberPresenter reports it.
 */
public interface GroupMemberListCallback extends MemberListCallback {
}
