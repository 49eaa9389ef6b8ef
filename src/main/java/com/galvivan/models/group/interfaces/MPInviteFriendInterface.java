/*
 * Signals loading, a bare success, or failure with a message.
 */
package com.galvivan.models.group.interfaces;

public interface MPInviteFriendInterface {

    void loading();

    void success();

    void failed(String respMsg);
}
