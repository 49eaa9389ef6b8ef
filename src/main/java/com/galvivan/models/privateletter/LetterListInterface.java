package com.galvivan.models.privateletter;

import com.galvivan.bean.PrivateLetter;

import java.util.List;

/**
 * 描述：聊天私信消息列表Interface
 */
public interface LetterListInterface {
    void success(List<PrivateLetter> letterList);

    void failed(String msg);

    /**
     * success carries the loaded list, update a changed list, failed a message.
     */
    void update(List<PrivateLetter> dialogueList);
}
