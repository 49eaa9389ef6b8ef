/*
 * Callbacks for friend feed results: loading, parsed data, or error text.
 */
package com.galvivan.models.audios;

import com.galvivan.bean.MainFriendVoice;

public interface OnFriendVoiceListInterface {
    void loading();

    void success(MainFriendVoice friendVoice);

    void failed(String error);
}
