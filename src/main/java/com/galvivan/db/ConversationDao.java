/*
 * Maintains the private-letter conversation list in "dialogue_list". saveMessage works out the
 * owner, the other party and whether the letter adds to the unread count, then saveLastMessage
 * updates or inserts the row, adding to the stored unread count. A name still missing is taken
 * from the friend table or requested from the server by loadName, whose callback later writes the
 * name and avatar and refreshes the letter list. The remaining methods read the list, check or
 * clear unread counts, delete a conversation, or reset its last letter from the "dialogue" table.
 * All database work goes through one DBHelper under the singleton's monitor, the callback's write
 * included.
 */
package com.galvivan.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import Jjd.messagePush.vo.user.resp.ViewPersonalInfoResp;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.ConversationItem;
import com.galvivan.bean.PrivateMessage;
import com.galvivan.models.privateletter.PrivateLetterPushModel;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.BasicUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The private-letter conversation list, one row per other party (toUserId) and owner in
 * "dialogue_list", holding the last letter, its time and how many letters are unread.
 */
public class ConversationDao {
    /**
     * Created lazily on first getInstance; the helper uses the application context.
     */
    private static ConversationDao conversationDao;
    private DBHelper helper;
    private String tableName = "dialogue_list";

    private ConversationDao() {
        helper = new DBHelper(AppApplication.context);
    }

    public static synchronized ConversationDao getInstance() {
        if (conversationDao == null) {
            conversationDao = new ConversationDao();
        }
        return conversationDao;
    }

    /**
     * Makes the letter the last one of its conversation. An unread letter from the other party
     * adds one to the unread count.
     */
    public synchronized void saveMessage(PrivateMessage message) {
        // An owner id of 0 means unset, so the current user is used; currentUser must then be set.
        long ownerId = message.getOwnerId() != 0 ? message.getOwnerId() : AppApplication.currentUser.getUserId();
        // Example: owner 10. A letter from 10 to 20 is outgoing with peer 20, and one from 20 to
        // 10 is incoming with peer 20, so both land on the same row.
        boolean incoming = message.getFromUserId() != ownerId;
        long peerId = incoming ? message.getFromUserId() : message.getToUserId();
        // Only an unread (readState 0) incoming letter adds 1; the owner's own letters never raise
        // the count.
        saveLastMessage(peerId, ownerId, message.getNickname(), message.getHeadIcon(), message.getContent(),
                message.getSendTime(), incoming && message.getReadState() == 0 ? 1 : 0);
    }

    /**
     * Each letter takes the lock on its own; the list is not written as one transaction.
     */
    public void saveMessages(List<PrivateMessage> messages) {
        for (PrivateMessage message : messages) {
            saveMessage(message);
        }
    }

    public void saveConversations(List<PrivateMessage> messages) {
        saveMessages(messages);
    }

    /**
     * Writes the conversation row of peerId, keeping its stored name and avatar when the letter
     * carries none. A row left without a name takes it from the friend table, or else from the
     * user's profile, loaded from the server.
     */
    synchronized void saveLastMessage(long peerId, long ownerId, String nickname, String avatar, String content,
                                      long time, int addUnread) {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            String[] args = new String[]{peerId + "", ownerId + ""};
            // The stored count and name are read first so the new count adds to it: stored 2 plus
            // 1 gives 3.
            Cursor cursor = db.query(tableName, new String[]{"unreadCount", "nickname"}, "toUserId=? and ownerId=?", args, null, null, null);
            boolean exists = cursor.moveToNext();
            int unread = exists ? cursor.getInt(0) : 0;
            // Counts as named only when the row exists and its nickname is not null.
            boolean named = exists && cursor.getString(1) != null;
            cursor.close();
            if (!named && nickname == null) {
                // A conversation not yet named takes the friend's name and avatar.
                Cursor friend = db.query("friend", new String[]{"nickname", "avatar"}, "userId=? and ownerId=?", args,
                        null, null, null);
                // The first matching friend row is used; an avatar carried by the letter wins over
                // the friend's.
                if (friend.moveToNext()) {
                    nickname = friend.getString(0);
                    avatar = avatar != null ? avatar : friend.getString(1);
                }
                friend.close();
            }
            // Still nameless: a server request is started and the row below is written now without
            // a name. Each save while the row stays nameless starts another request.
            if (!named && nickname == null) {
                loadName(peerId, ownerId);
            }
            ContentValues in = new ContentValues();
            in.put("toUserId", peerId);
            in.put("ownerId", ownerId);
            // Null name or avatar is left out, so an update keeps the stored value and an insert
            // leaves the column unset.
            if (nickname != null) {
                in.put("nickname", nickname);
            }
            if (avatar != null) {
                in.put("avatar", avatar);
            }
            in.put("message", content);
            // Stored as text; getConversations casts it back to integer so that 999 sorts before
            // 1000.
            in.put("messageTime", time + "");
            in.put("unreadCount", unread + addUnread);
            // Update or insert is chosen from the query above, all under this method's lock.
            if (exists) {
                db.update(tableName, in, "toUserId=? and ownerId=?", args);
            } else {
                db.insert(tableName, null, in);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server for the user's profile, writes its name and avatar into the conversation row
     * and has the letter list read again.
     */
    private void loadName(final long peerId, final long ownerId) {
        // The callback may run later, after this method and its lock have been left.
        SocketManager.getInstance(AppApplication.context).getUserInfo(ownerId, peerId, new OnMinaCallBackInterface() {
            @Override
            public void loading() {
            }

            @Override
            public void success(MsgCmdVo msg) {
                try {
                    // The reply bytes are decoded into the profile response.
                    ViewPersonalInfoResp resp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), ViewPersonalInfoResp.class);
                    // Only state 200 with a result is used; any other reply is ignored without
                    // retry.
                    if (resp.state != null && resp.state == 200L && resp.result != null) {
                        ContentValues in = new ContentValues();
                        in.put("nickname", resp.result.nickname);
                        // The stored avatar is the address returned by
                        // BasicUtil.getPictureAddress, not the raw value.
                        in.put("avatar", BasicUtil.getPictureAddress(resp.result.avatar));
                        // The same monitor the synchronized methods use, so this write cannot
                        // interleave with them.
                        synchronized (ConversationDao.this) {
                            helper.getWritableDatabase().update(tableName, in, "toUserId=? and ownerId=?",
                                    new String[]{peerId + "", ownerId + ""});
                        }
                        // The letter list is refreshed after the lock is released.
                        PrivateLetterPushModel.getInstance().refreshLetters();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // A failed request leaves the row nameless until a later save asks again.
            @Override
            public void failed(int code) {
            }
        });
    }

    /**
     * The owner's conversations, latest letter first.
     */
    public synchronized List<ConversationItem> getConversations(long ownerId) {
        List<ConversationItem> list = new ArrayList<ConversationItem>();
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            Cursor cursor = db.query(tableName, null, "ownerId=?", new String[]{ownerId + ""}, null, null,
                    "cast(messageTime as integer) desc");
            while (cursor.moveToNext()) {
                ConversationItem item = new ConversationItem();
                item.setIndexId(cursor.getLong(cursor.getColumnIndex("_id")));
                item.setParticipantUid(cursor.getInt(cursor.getColumnIndex("toUserId")));
                item.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
                item.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
                item.setAuthentication(cursor.getLong(cursor.getColumnIndex("level")));
                item.setContent(cursor.getString(cursor.getColumnIndex("message")));
                item.setTime(cursor.getString(cursor.getColumnIndex("messageTime")));
                item.setUnreadCount(cursor.getInt(cursor.getColumnIndex("unreadCount")));
                list.add(item);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Whether any conversation of the current user has unread letters.
     */
    public synchronized boolean hasUnread() {
        boolean unread = false;
        try {
            // Any single matching row is enough; only the first is checked.
            Cursor cursor = helper.getReadableDatabase().query(tableName, new String[]{"_id"}, "ownerId=? and unreadCount>0",
                    new String[]{AppApplication.currentUser.getUserId() + ""}, null, null, null);
            unread = cursor.moveToNext();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return unread;
    }

    /**
     * Sets the count to 0; with no matching row nothing changes.
     */
    public synchronized void clearUnreadForUser(long peerId, long ownerId) {
        try {
            ContentValues in = new ContentValues();
            in.put("unreadCount", 0);
            helper.getWritableDatabase().update(tableName, in, "toUserId=? and ownerId=?",
                    new String[]{peerId + "", ownerId + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the owner's conversation row with peerId from the list.
     */
    public synchronized void deleteConversation(long peerId, long ownerId) {
        try {
            helper.getWritableDatabase().delete(tableName, "toUserId=? and ownerId=?",
                    new String[]{peerId + "", ownerId + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The owner is the current user, who must be set.
     */
    public void clearUnread(long peerId) {
        clearUnreadForUser(peerId, AppApplication.currentUser.getUserId());
    }

    /**
     * Sets the conversation with peerId to its latest stored letter, or removes it when no
     * letter is left.
     */
    public synchronized void refreshConversation(long peerId) {
        long ownerId = AppApplication.currentUser.getUserId();
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            String[] args = new String[]{peerId + "", ownerId + ""};
            // The owner's latest letter with peerId in "dialogue", where sessionId and ownId match
            // toUserId and ownerId here; equal times go to the later row and only one row is read.
            Cursor cursor = db.query("dialogue", new String[]{"dialogueContent", "sendTime"}, "sessionId=? and ownId=?",
                    args, null, null, "sendTime desc, _id desc", "1");
            if (cursor.moveToNext()) {
                ContentValues in = new ContentValues();
                in.put("message", cursor.getString(0));
                // Read as a number and stored as text, the same form saveLastMessage writes.
                in.put("messageTime", cursor.getLong(1) + "");
                // Only the text and time change; unread count, name and avatar stay.
                db.update(tableName, in, "toUserId=? and ownerId=?", args);
            } else {
                // No letter left for this peer, so the conversation itself is removed.
                db.delete(tableName, "toUserId=? and ownerId=?", args);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the shared helper; the singleton stays cached for later calls.
     */
    public synchronized void close() {
        helper.close();
    }
}
