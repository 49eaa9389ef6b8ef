/*
 * Signals loading, a bare success, or failure with a response code and message.
 */
package com.galvivan.models.group.interfaces;

public interface MPDelGroupVoiceInterface {

    void loading();

    void success();

    void failed(int respCode, String respMsg);
}
