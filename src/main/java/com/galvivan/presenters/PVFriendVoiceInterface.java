package com.galvivan.presenters;

import com.galvivan.bean.MainFriendVoice;

/**
 * Receives the friend-voice page callbacks that MainPageHomeFriendVoicePresenter relays from the
 * model.
 */
public interface PVFriendVoiceInterface {
    void loading();

    void success(MainFriendVoice friendVoice);

    void failed(String result);
}
