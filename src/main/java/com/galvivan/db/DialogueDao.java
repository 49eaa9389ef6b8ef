/*
 * Writes private letters into the "dialogue" table as LetterMessage, updating by dialogueId and
 * ownId and inserting when no row matched. For each letter it picks the owner (the current user
 * when unset) and stores the other party as sessionId, which ConversationDao.refreshConversation
 * later reads. Other methods delete one letter or mark it read. Every method is synchronized on
 * the singleton and swallows database errors.
 */
package com.galvivan.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.LetterMessage;

import java.util.List;

/**
 * Private letters as LetterMessage, in the same "dialogue" rows MessageStore keeps: one per
 * message id (dialogueId) and owner, sessionId the other party.
 */
public class DialogueDao {
    private static DialogueDao dialogueDao;
    private DBHelper helper;
    private String tableName = "dialogue";

    private DialogueDao() {
        helper = new DBHelper(AppApplication.context);
    }

    public static synchronized DialogueDao getInstance() {
        if (dialogueDao == null) {
            dialogueDao = new DialogueDao();
        }
        return dialogueDao;
    }

    /**
     * Each letter replaces the stored row with the same message id and owner.
     */
    public synchronized void insertDialogue(List<LetterMessage> letters) {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            for (LetterMessage letter : letters) {
                // An owner id of 0 means unset; the current user is used instead.
                long ownerId = letter.getOwnerId() != 0 ? letter.getOwnerId() : AppApplication.currentUser.getUserId();
                // The peer is whoever is not the owner. Owner 10: a letter from 10 to 20 gets
                // sessionId 20, and one from 20 to 10 also gets 20.
                long peerId = letter.getUserId() == ownerId ? letter.getToUserId() : letter.getUserId();
                ContentValues in = new ContentValues();
                in.put("dialogueId", letter.getIndex_id());
                in.put("fromUserId", letter.getUserId());
                in.put("toUserId", letter.getToUserId());
                in.put("dialogueType", letter.getType());
                in.put("dialogueContent", letter.getMessage());
                in.put("dialogueContentLength", letter.getMessage_length());
                in.put("voiceId", letter.getVoiceId());
                in.put("voiceName", letter.getVoiceName());
                in.put("voicePic", letter.getVoicePic());
                in.put("voicePath", letter.getVoicePath());
                // A sendTime of 0 falls back to the creation time.
                in.put("sendTime", letter.getSendTime() != 0 ? letter.getSendTime() : letter.getCreate_time());
                in.put("receiveTime", letter.getReceiveTime());
                in.put("isRead", letter.getReadState());
                in.put("readTime", letter.getReadTime());
                in.put("ownId", ownerId);
                in.put("sessionId", peerId);
                in.put("status", letter.getStatus());
                // The local time in milliseconds at write time, not the letter's own time.
                in.put("updateTime", System.currentTimeMillis());
                // Update first and insert when no row matched. The list is not one transaction: an
                // error stops the rest, and letters already written stay.
                int updated = db.update(tableName, in, "dialogueId=? and ownId=?",
                        new String[]{letter.getIndex_id() + "", ownerId + ""});
                if (updated == 0) {
                    db.insert(tableName, null, in);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All three ids must match; a wrong peer or owner deletes nothing.
     */
    public synchronized void deleteDialogue(long dialogueId, long peerId, long ownerId) {
        try {
            helper.getWritableDatabase().delete(tableName, "dialogueId=? and sessionId=? and ownId=?",
                    new String[]{dialogueId + "", peerId + "", ownerId + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the letter read by the owner.
     */
    public synchronized void cleanUnreadMsgState(long dialogueId, long ownerId, long peerId) {
        try {
            ContentValues in = new ContentValues();
            // Only this one letter is marked; the conversation's unread count is not touched here.
            in.put("isRead", 1);
            helper.getWritableDatabase().update(tableName, in, "dialogueId=? and ownId=? and sessionId=?",
                    new String[]{dialogueId + "", ownerId + "", peerId + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
