package com.galvivan.db;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.LetterMessage;

import java.util.List;

/**
 * The conversation list fed with LetterMessage letters; the rows are ConversationDao's, in
 * "dialogue_list".
 */
public class DialogueListDao {
    private static DialogueListDao dialogueListDao;
    private ConversationDao conversationDao;

    private DialogueListDao() {
        conversationDao = ConversationDao.getInstance();
    }

    public static synchronized DialogueListDao getInstance() {
        if (dialogueListDao == null) {
            dialogueListDao = new DialogueListDao();
        }
        return dialogueListDao;
    }

    /**
     * Makes each letter the last one of its conversation; an unread letter from the other party
     * adds one to the unread count.
     */
    public void insertPrivateLetterToMsgList(List<LetterMessage> letters) {
        for (LetterMessage letter : letters) {
            long ownerId = letter.getOwnerId() != 0 ? letter.getOwnerId() : AppApplication.currentUser.getUserId();
            boolean incoming = letter.getUserId() != ownerId;
            long peerId = incoming ? letter.getUserId() : letter.getToUserId();
            long time = letter.getSendTime() != 0 ? letter.getSendTime() : letter.getCreate_time();
            conversationDao.saveLastMessage(peerId, ownerId, incoming ? letter.getNickname() : null,
                    incoming ? letter.getAvatar() : null, letter.getMessage(), time,
                    incoming && letter.getReadState() == 0 ? 1 : 0);
        }
    }

    /**
     * Sets the conversation with peerId to its latest stored letter, or removes it.
     */
    public void updateMsgList(long peerId) {
        conversationDao.refreshConversation(peerId);
    }
}
