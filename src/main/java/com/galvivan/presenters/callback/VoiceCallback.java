/*
 * Receives a loading signal, then a single GroupInfo or an error message.
 */
package com.galvivan.presenters.callback;

import com.galvivan.entity.GroupInfo;

public interface VoiceCallback {
    public void loading();

    public void success(GroupInfo data);

    public void failed(String errMsg);
}
