package com.galvivan.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.ChatPage;
import com.galvivan.bean.PrivateMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Private letters, one row per message id (dialogueId) and owner in "dialogue". sessionId is the
 * other party of the chat, isRead whether the owner read an incoming letter, readTime when the
 * other party read an outgoing one (0 while unread) and status the send state (0 sending,
 * 1 sent).
 */
public class MessageStore {
    private static MessageStore messageStore;
    private DBHelper helper;
    private String tableName = "dialogue";

    private MessageStore() {
        helper = new DBHelper(AppApplication.context);
    }

    public static synchronized MessageStore getInstance() {
        if (messageStore == null) {
            messageStore = new MessageStore();
        }
        return messageStore;
    }

    /**
     * Each letter replaces the stored row with the same message id and owner.
     */
    public synchronized void saveMessages(List<PrivateMessage> messages) {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            for (PrivateMessage message : messages) {
                long ownerId = message.getOwnerId() != 0 ? message.getOwnerId() : AppApplication.currentUser.getUserId();
                long peerId = message.getFromUserId() == ownerId ? message.getToUserId() : message.getFromUserId();
                ContentValues in = new ContentValues();
                in.put("dialogueId", message.getMsgId());
                in.put("fromUserId", message.getFromUserId());
                in.put("toUserId", message.getToUserId());
                in.put("dialogueType", message.getMsgType());
                in.put("dialogueContent", message.getContent());
                in.put("dialogueContentLength", message.getMsgLength());
                in.put("voiceId", message.getObjId());
                in.put("voiceName", message.getObjName());
                in.put("voicePic", message.getObjCover());
                in.put("voicePath", message.getObjPath());
                in.put("sendTime", message.getSendTime());
                in.put("isRead", message.getReadState());
                in.put("readTime", message.getReadStatus());
                in.put("ownId", ownerId);
                in.put("sessionId", peerId);
                in.put("status", message.getSendState());
                in.put("updateTime", System.currentTimeMillis());
                int updated = db.update(tableName, in, "dialogueId=? and ownId=?",
                        new String[]{message.getMsgId() + "", ownerId + ""});
                if (updated == 0) {
                    db.insert(tableName, null, in);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One page of the chat with chatId, newest first within the page; page 1 holds the newest
     * letters. Null when the chat has no letters.
     */
    public synchronized ChatPage loadChatPage(int pageIndex, int pageSize, long chatId, long ownerId) {
        ChatPage page = null;
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            String[] args = new String[]{chatId + "", ownerId + ""};
            Cursor count = db.rawQuery("select count(*) from dialogue where sessionId=? and ownId=?", args);
            int total = count.moveToNext() ? count.getInt(0) : 0;
            count.close();
            if (total > 0) {
                List<PrivateMessage> messages = new ArrayList<PrivateMessage>();
                Cursor cursor = db.query(tableName, null, "sessionId=? and ownId=?", args, null, null,
                        "sendTime desc, _id desc", ((Math.max(pageIndex, 1) - 1) * pageSize) + "," + pageSize);
                while (cursor.moveToNext()) {
                    messages.add(readMessage(cursor));
                }
                cursor.close();
                page = new ChatPage();
                page.setMessages(messages);
                page.setPageCount((total + pageSize - 1) / pageSize);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return page;
    }

    /**
     * Ids of the unread letters peerId sent to the owner.
     */
    public synchronized List<Long> getUnreadMsgIds(long peerId, long ownerId) {
        List<Long> ids = new ArrayList<Long>();
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            Cursor cursor = db.query(tableName, new String[]{"dialogueId"}, "fromUserId=? and ownId=? and isRead=0",
                    new String[]{peerId + "", ownerId + ""}, null, null, null);
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ids;
    }

    /**
     * Marks every letter peerId sent to the owner as read.
     */
    public synchronized void markAllReadFromUser(long peerId, long ownerId) {
        try {
            ContentValues in = new ContentValues();
            in.put("isRead", 1);
            helper.getWritableDatabase().update(tableName, in, "fromUserId=? and ownId=?",
                    new String[]{peerId + "", ownerId + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void markReadFromUser(long peerId) {
        markAllReadFromUser(peerId, AppApplication.currentUser.getUserId());
    }

    /**
     * Marks the owner's letter msgId to peerId as read by peerId.
     */
    public synchronized void markMessageReadByPeer(long peerId, long msgId) {
        try {
            ContentValues in = new ContentValues();
            in.put("readTime", 1);
            helper.getWritableDatabase().update(tableName, in, "dialogueId=? and toUserId=? and ownId=?",
                    new String[]{msgId + "", peerId + "", AppApplication.currentUser.getUserId() + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void markMessagesReadByPeer(long peerId, List<Long> msgIds) {
        for (Long msgId : msgIds) {
            markMessageReadByPeer(peerId, msgId);
        }
    }

    /**
     * Puts the letter back to sending (status 0) to be sent again.
     */
    public synchronized void resendMessage(long msgId, long peerId, long ownerId) {
        try {
            ContentValues in = new ContentValues();
            in.put("status", 0);
            helper.getWritableDatabase().update(tableName, in, "dialogueId=? and sessionId=? and ownId=?",
                    new String[]{msgId + "", peerId + "", ownerId + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the letter in sending state (status 0) until all of its total bytes are uploaded,
     * then marks it sent (1).
     */
    public synchronized void updateProgress(long uploaded, long total, long msgId) {
        try {
            ContentValues in = new ContentValues();
            in.put("status", uploaded >= total ? 1 : 0);
            helper.getWritableDatabase().update(tableName, in, "dialogueId=? and ownId=?",
                    new String[]{msgId + "", AppApplication.currentUser.getUserId() + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void close() {
        helper.close();
    }

    private PrivateMessage readMessage(Cursor cursor) {
        PrivateMessage message = new PrivateMessage();
        message.setMsgId(cursor.getLong(cursor.getColumnIndex("dialogueId")));
        message.setFromUserId(cursor.getLong(cursor.getColumnIndex("fromUserId")));
        message.setToUserId(cursor.getLong(cursor.getColumnIndex("toUserId")));
        message.setMsgType(cursor.getLong(cursor.getColumnIndex("dialogueType")));
        message.setContent(cursor.getString(cursor.getColumnIndex("dialogueContent")));
        message.setMsgLength(cursor.getLong(cursor.getColumnIndex("dialogueContentLength")));
        message.setObjId(cursor.getLong(cursor.getColumnIndex("voiceId")));
        message.setObjName(cursor.getString(cursor.getColumnIndex("voiceName")));
        message.setObjCover(cursor.getString(cursor.getColumnIndex("voicePic")));
        message.setObjPath(cursor.getString(cursor.getColumnIndex("voicePath")));
        message.setSendTime(cursor.getLong(cursor.getColumnIndex("sendTime")));
        message.setReadState(cursor.getLong(cursor.getColumnIndex("isRead")));
        message.setReadStatus(cursor.getLong(cursor.getColumnIndex("readTime")));
        message.setOwnerId(cursor.getLong(cursor.getColumnIndex("ownId")));
        message.setSendState(cursor.getLong(cursor.getColumnIndex("status")));
        return message;
    }
}
