/*
 * Reports an invite request as loading, success without data, or a failure message.
 */
package com.galvivan.presenters.group.interfaces;

public interface PVInviteFriendInterface {

    void loading();

    void success();

    void failed(String message);

}
