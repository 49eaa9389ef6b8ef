package com.galvivan.models.privateletter;

import com.galvivan.bean.LetterMessage;
import com.galvivan.bean.PrivateLetterListBean;

/**
 * 描述：私信聊天列表Interface
 */
public interface PrivateLetterListInterface {
    /**
     * success carries the whole list bean; update carries one new message.
     */
    void success(PrivateLetterListBean letterListBean);

    void loading();

    void failed(String msg);

    void update(LetterMessage dialogue);
}
