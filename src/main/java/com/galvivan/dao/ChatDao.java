/*
 * Stores and pages group discussion messages in the "hwgroup_discuss" table through one shared
 * instance. Writes go through saveDiscussList, which deletes and then inserts each message keyed
 * by discussId, serialNum and owner. Reads join the member table for sender details and rebuild
 * each message with DiscussStore.readDiscuss. Every data method that touches the database takes
 * the instance lock and reassigns the inherited database field, so such calls never interleave on
 * it.
 */
package com.galvivan.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.galvivan.bean.PrivateMessage;
import com.galvivan.db.DiscussStore;
import com.galvivan.db.StoreRows;

import java.util.ArrayList;
import java.util.List;

/**
 * Discussion messages of a device group, one row per discussId, serialNum and owner in
 * "hwgroup_discuss". Sender names and avatars are read from the group's members. The message
 * columns are written and read as DiscussStore does its "discuss" rows.
 */
public class ChatDao extends DeviceGroupRows {
    private static ChatDao chatDao;

    private ChatDao(Context context) {
        super(context, "hwgroup_discuss");
    }

    /**
     * Lazily builds the one instance from the first context passed; contexts given on later calls
     * are not used.
     */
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
                // For example, a message with no serial number and group id 57 is stored and
                // deleted under serialNum "57", so readers must query with that same string.
                String serialNum = message.getSerialNum() != null ? message.getSerialNum() : "" + message.getGroupId();
                // Deleting before inserting makes repeated saves replace rather than duplicate a
                // discussId, and a discussId that appears twice in one list leaves only its last
                // copy. An exception ends the loop, and the messages written before it stay
                // stored.
                database.delete(tableName, "discussId=? and serialNum=? and ownerId=?",
                        new String[]{message.getDiscussId() + "", serialNum, ownerId + ""});
                ContentValues values = DiscussStore.discussValues(message, ownerId);
                // Put after discussValues so that the resolved serial number is the one stored.
                values.put("serialNum", serialNum);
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
            // The left join keeps messages whose sender is no longer a member, with null nickname,
            // avatar and level. _id breaks ties of equal discussTime. The limit is offset,count:
            // page 3 with pageSize 20 gives "40,20", and a page of 0 or below is read as page 1.
            Cursor cursor = database.rawQuery("select d.*, m.nickname, m.avatar, m.level from hwgroup_discuss d"
                            + " left join hwgroup_member m on m.userId=d.userId and m.serialNum=d.serialNum and m.ownerId=d.ownerId"
                            + " where d.serialNum=? and d.ownerId=? order by d.discussTime desc, d._id desc limit "
                            + ((Math.max(page, 1) - 1) * pageSize) + "," + pageSize, new String[]{serialNum, ownerId + ""});
            while (cursor.moveToNext()) {
                PrivateMessage message = new PrivateMessage();
                // Owner and serial number are set from the arguments before readDiscuss fills the
                // rest from the row.
                message.setOwnerId(ownerId);
                message.setSerialNum(serialNum);
                DiscussStore.readDiscuss(cursor, message);
                list.add(message);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public synchronized List<Long> queryDiscussIds(String serialNum, long ownerId) {
        database = helper.getReadableDatabase();
        return StoreRows.longs(database, false, tableName, "discussId", "serialNum=? and ownerId=?",
                new String[]{serialNum, ownerId + ""});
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
        StoreRows.delete(database, tableName, "discussId=? and serialNum=? and ownerId=?",
                new String[]{discussId + "", serialNum, ownerId + ""});
    }

    public void deleteChats(String serialNum, long ownerId) {
        // Goes through the inherited delete, so every message of the group for the owner is
        // removed, not a single chat.
        delete(serialNum, ownerId);
    }
}
