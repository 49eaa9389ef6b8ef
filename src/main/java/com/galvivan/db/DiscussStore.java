package com.galvivan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvivan.bean.PrivateMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Group discussion messages read and written as PrivateMessage: the "discuss" rows GroupDiscussDao
 * also keeps, one per discussId, groupId and owner. Sender names and avatars are read from the
 * group's members. discussValues and readDiscuss also serve ChatDao's "hwgroup_discuss" rows,
 * which have the same message columns.
 */
public class DiscussStore {
    private static DiscussStore discussStore;
    private DBHelper helper;
    private SQLiteDatabase database;
    private String tableName = "discuss";

    private DiscussStore(Context context) {
        helper = new DBHelper(context);
    }

    public static synchronized DiscussStore getInstance(Context context) {
        if (discussStore == null) {
            discussStore = new DiscussStore(context);
        }
        return discussStore;
    }

    /**
     * Each message replaces the stored row with the same discussId, group and owner.
     */
    public synchronized void saveDiscusses(List<PrivateMessage> messages, long ownerId) {
        database = helper.getWritableDatabase();
        try {
            for (PrivateMessage message : messages) {
                ContentValues values = discussValues(message, ownerId);
                values.put("groupId", message.getGroupId());
                StoreRows.updateOrInsert(database, tableName, values, "discussId=? and groupId=? and ownerId=?",
                        new String[]{message.getDiscussId() + "", message.getGroupId() + "", ownerId + ""});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One page of the group's messages, newest first. page starts at 1.
     */
    public synchronized List<PrivateMessage> queryDiscusses(String groupId, String ownerId, int page, int pageSize) {
        List<PrivateMessage> list = new ArrayList<PrivateMessage>();
        database = helper.getReadableDatabase();
        try {
            Cursor cursor = database.rawQuery("select d.*, m.nickname, m.avatar, m.level from discuss d"
                            + " left join group_member m on m.userId=d.userId and m.groupId=d.groupId and m.ownerId=d.ownerId"
                            + " where d.groupId=? and d.ownerId=? order by d.updateTime desc, d._id desc limit "
                            + ((Math.max(page, 1) - 1) * pageSize) + "," + pageSize, new String[]{groupId, ownerId});
            while (cursor.moveToNext()) {
                PrivateMessage message = new PrivateMessage();
                message.setOwnerId(cursor.getLong(cursor.getColumnIndex("ownerId")));
                message.setGroupId(cursor.getLong(cursor.getColumnIndex("groupId")));
                readDiscuss(cursor, message);
                list.add(message);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Marks one message of the group as read (readState 1) for the owner.
     */
    public synchronized void markRead(String groupId, String ownerId, String discussId) {
        database = helper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("readState", 1);
            database.update(tableName, values, "groupId=? and ownerId=? and discussId=?",
                    new String[]{groupId, ownerId, discussId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A message sent again becomes the group's latest one.
     */
    public synchronized void resendMessage(String id, String discussId, String ownerId) {
        database = helper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("updateTime", System.currentTimeMillis() / 1000);
            database.update(tableName, values, "discussId=? and ownerId=?", new String[]{discussId, ownerId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every message of the group stored for the owner.
     */
    public synchronized void clearDiscussions(String groupId, String ownerId) {
        database = helper.getWritableDatabase();
        StoreRows.delete(database, tableName, "groupId=? and ownerId=?", new String[]{groupId, ownerId});
    }

    public void remove(String groupId, String ownerId) {
        clearDiscussions(groupId, ownerId);
    }

    /**
     * The message's columns but its group: owner, ids, type, content, length, times and read state.
     */
    public static ContentValues discussValues(PrivateMessage message, long ownerId) {
        ContentValues values = new ContentValues();
        values.put("ownerId", ownerId);
        values.put("discussId", message.getDiscussId());
        values.put("userId", message.getUserId());
        values.put("discussType", message.getDiscussType());
        values.put("discussString", message.getContent());
        values.put("discussContentLength", message.getDiscussLength());
        values.put("discussTime", message.getCreateTime());
        values.put("readState", message.getReadState());
        values.put("updateTime", message.getCreateTime());
        return values;
    }

    /**
     * Fills the message from the cursor's row and the sender's member columns joined to it.
     */
    public static void readDiscuss(Cursor cursor, PrivateMessage message) {
        message.setDiscussId(cursor.getLong(cursor.getColumnIndex("discussId")));
        message.setUserId(cursor.getLong(cursor.getColumnIndex("userId")));
        message.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
        message.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
        message.setLevel(cursor.getLong(cursor.getColumnIndex("level")));
        message.setDiscussType(cursor.getLong(cursor.getColumnIndex("discussType")));
        message.setContent(cursor.getString(cursor.getColumnIndex("discussString")));
        message.setDiscussLength(cursor.getLong(cursor.getColumnIndex("discussContentLength")));
        message.setCreateTime(cursor.getLong(cursor.getColumnIndex("discussTime")));
        message.setReadState(cursor.getLong(cursor.getColumnIndex("readState")));
    }
}
