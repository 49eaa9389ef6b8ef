package com.galvivan.presenters.views.callback;

import com.galvivan.presenters.group.callback.MemberListCallback;

/**
 * The member list shown on the device group members screen.
 */
public interface GroupMembersCallback extends MemberListCallback {
}
