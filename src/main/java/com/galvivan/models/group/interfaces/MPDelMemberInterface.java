/*
 * Signals loading, a bare success, or failure with a response message.
 */
package com.galvivan.models.group.interfaces;

public interface MPDelMemberInterface {

    void loading();

    void success();

    void failed(String respMsg);
}
