/*
 * Receives the outcome of a voice action: either a GroupInfo or an error message.
 */
package com.galvivan.presenters.callback;

import com.galvivan.entity.GroupInfo;

public interface VoiceActionCallback {
    public void onVoiceResult(GroupInfo group);

    public void onVoiceError(String msg);
}
