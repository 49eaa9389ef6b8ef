/*
 * Reports loading, success with a voice id, or a failure code.
 */
package com.galvivan.models.group.interfaces;

public interface MPShareVoiceInterface {

    void loading();

    void success(long voiceId);

    void failed(int respCode);
}
