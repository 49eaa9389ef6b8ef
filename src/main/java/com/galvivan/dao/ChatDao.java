package com.galvivan.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvivan.bean.PrivateMessage;
import com.galvivan.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Discussion messages of a device group, one row per discussId, serialNum and owner in
 * "hwgroup_discuss". Sender names and avatars are read from the group's members.
 */
public class ChatDao {
    private static ChatDao chatDao;
    private DBHelper helper;
    private SQLiteDatabase database;
    private String tableName = "hwgroup_discuss";

    private ChatDao(Context context) {
        helper = new DBHelper(context);
    }

    public static synchronized ChatDao getInstance(Context context) {
        if (chatDao == null) {
            chatDao = new ChatDao(context);
        }
        return chatDao;
    }

    /**
     * Each message replaces the stored row with the same discussId. A message without a serial
     * number is filed under its group id.
     */
    public synchronized void saveDiscussList(List<PrivateMessage> messages, long ownerId) {
        database = helper.getWritableDatabase();
        try {
            for (PrivateMessage message : messages) {
                String serialNum = message.getSerialNum() != null ? message.getSerialNum() : "" + message.getGroupId();
                database.delete(tableName, "discussId=? and serialNum=? and ownerId=?",
                        new String[]{message.getDiscussId() + "", serialNum, ownerId + ""});
                ContentValues values = new ContentValues();
                values.put("ownerId", ownerId);
                values.put("discussId", message.getDiscussId());
                values.put("serialNum", serialNum);
                values.put("userId", message.getUserId());
                values.put("discussType", message.getDiscussType());
                values.put("discussString", message.getContent());
                values.put("discussContentLength", message.getDiscussLength());
                values.put("discussTime", message.getCreateTime());
                values.put("readState", message.getReadState());
                values.put("updateTime", message.getCreateTime());
                database.insert(tableName, null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveMessages(List<PrivateMessage> messages, long ownerId) {
        saveDiscussList(messages, ownerId);
    }

    /**
     * One page of the group's messages, newest first. page starts at 1.
     */
    public synchronized List<PrivateMessage> getDiscussList(String serialNum, int page, int pageSize, long ownerId) {
        List<PrivateMessage> list = new ArrayList<PrivateMessage>();
        database = helper.getReadableDatabase();
        try {
            Cursor cursor = database.rawQuery("select d.*, m.nickname, m.avatar, m.level from hwgroup_discuss d"
                            + " left join hwgroup_member m on m.userId=d.userId and m.serialNum=d.serialNum and m.ownerId=d.ownerId"
                            + " where d.serialNum=? and d.ownerId=? order by d.discussTime desc, d._id desc limit "
                            + ((Math.max(page, 1) - 1) * pageSize) + "," + pageSize, new String[]{serialNum, ownerId + ""});
            while (cursor.moveToNext()) {
                PrivateMessage message = new PrivateMessage();
                message.setOwnerId(ownerId);
                message.setSerialNum(serialNum);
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
                list.add(message);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public synchronized List<Long> queryDiscussIds(String serialNum, long ownerId) {
        List<Long> ids = new ArrayList<Long>();
        database = helper.getReadableDatabase();
        try {
            Cursor cursor = database.query(tableName, new String[]{"discussId"}, "serialNum=? and ownerId=?",
                    new String[]{serialNum, ownerId + ""}, null, null, null);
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
     * Marks one message as read (readState 1) for the owner.
     */
    public synchronized void updateReadState(long discussId, String serialNum, long ownerId) {
        database = helper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("readState", 1);
            database.update(tableName, values, "discussId=? and serialNum=? and ownerId=?",
                    new String[]{discussId + "", serialNum, ownerId + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void deleteDiscuss(long discussId, String serialNum, long ownerId) {
        database = helper.getWritableDatabase();
        try {
            database.delete(tableName, "discussId=? and serialNum=? and ownerId=?",
                    new String[]{discussId + "", serialNum, ownerId + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every message of the device group for the owner.
     */
    public synchronized void delete(String serialNum, long ownerId) {
        database = helper.getWritableDatabase();
        try {
            database.delete(tableName, "serialNum=? and ownerId=?", new String[]{serialNum, ownerId + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clear(String serialNum, long ownerId) {
        delete(serialNum, ownerId);
    }

    public void deleteByGroup(String serialNum, long ownerId) {
        delete(serialNum, ownerId);
    }

    public void deleteChats(String serialNum, long ownerId) {
        delete(serialNum, ownerId);
    }

    public void deleteByLink(String serialNum, long ownerId) {
        delete(serialNum, ownerId);
    }
}
