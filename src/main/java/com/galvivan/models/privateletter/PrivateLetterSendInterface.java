package com.galvivan.models.privateletter;

import com.galvivan.bean.LetterMessage;

/**
 * 描述：发送某一条聊天信息消息Interface
 */
public interface PrivateLetterSendInterface {
    /**
     * Gets the message after it is stored locally with server id and time.
     */
    void success(LetterMessage dialogue);

    void failed(String msg);

    void loading();
}
