/*
 * Caches the friend requests sent to the signed-in user in the "friend_request" table, through a
 * DBHelper built per instance. Most methods scope their rows by ownerId(), which reads
 * AppApplication.currentUser on each call; getCount, exists, needsUpdate and update take the owner
 * explicitly instead. insert writes or refreshes one row per sender, and query and count page
 * through the rows by request time. getLastReqTime and setLastReqTime keep the time of the last
 * pull in the updateTime column of every row, not in a row of its own. insertAll, updateTime,
 * updateStatus, updateFriendState and exists are only second names for other methods.
 */
package com.galvivan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvivan.application.AppApplication;
import com.galvivan.entity.MessageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Friend requests to the current user, read and written as MessageItem: the "friend_request" rows
 * FriendRequestDao also keeps, one per requesting user (fromUserId) and owner (ownId). status is
 * the request's state and updateTime the time of the last pull.
 */
public class FriendExtraDao {
    private DBHelper helper;
    private SQLiteDatabase database;
    private String tableName = "friend_request";

    public FriendExtraDao(Context context) {
        helper = new DBHelper(context);
    }

    /**
     * Returns the id as text for use as a selection argument. Because it is read fresh on each
     * call, switching users changes which rows later calls see.
     */
    private String ownerId() {
        return AppApplication.currentUser.getUserId() + "";
    }

    /**
     * Each request replaces the stored one from the same user.
     */
    public synchronized void insert(List<MessageItem> items) {
        database = helper.getWritableDatabase();
        try {
            for (MessageItem item : items) {
                ContentValues values = new ContentValues();
                values.put("fromUserId", item.getFromUserId());
                values.put("fromNickName", item.getFromNickname());
                values.put("fromAvatar", item.getFromAvatar());
                values.put("fromLevel", item.getFromLevel());
                values.put("status", item.getState());
                values.put("requestTime", item.getReqTime());
                values.put("toUserId", item.getToUserId());
                values.put("message", item.getMsg());
                values.put("ownId", ownerId());
                // Seeding updateTime with the request time lets getLastReqTime report the newest
                // request time until setLastReqTime overwrites the column.
                values.put("updateTime", item.getReqTime());
                // Updating first and inserting only when no row changed keeps one row per sender
                // and owner. A repeat request from the same user overwrites the stored status,
                // message and times.
                int updated = database.update(tableName, values, "fromUserId=? and ownId=?",
                        new String[]{item.getFromUserId() + "", ownerId()});
                if (updated == 0) {
                    database.insert(tableName, null, values);
                }
            }
        } catch (Exception e) {
            // One try wraps the loop, so an exception stops the remaining items, while the rows
            // already written stay.
            e.printStackTrace();
        }
    }

    public void insertAll(List<MessageItem> items) {
        insert(items);
    }

    /**
     * One page of the current user's requests, newest first. page starts at 1.
     */
    public synchronized List<MessageItem> query(int page, int pageSize) {
        List<MessageItem> items = new ArrayList<MessageItem>();
        database = helper.getReadableDatabase();
        try {
            // Ordered by requestTime rather than updateTime, since setLastReqTime rewrites
            // updateTime on every row. The limit is "offset,count": page 2 with pageSize 20 gives
            // "20,20".
            Cursor cursor = database.query(tableName, null, "ownId=?", new String[]{ownerId()}, null, null,
                    "requestTime desc, _id desc", ((Math.max(page, 1) - 1) * pageSize) + "," + pageSize);
            while (cursor.moveToNext()) {
                MessageItem item = new MessageItem();
                // The owner column fills the item's userId.
                item.setUserId(cursor.getLong(cursor.getColumnIndex("ownId")));
                item.setFromUserId(cursor.getLong(cursor.getColumnIndex("fromUserId")));
                item.setFromNickname(cursor.getString(cursor.getColumnIndex("fromNickName")));
                item.setFromAvatar(cursor.getString(cursor.getColumnIndex("fromAvatar")));
                item.setFromLevel(cursor.getLong(cursor.getColumnIndex("fromLevel")));
                item.setState(cursor.getLong(cursor.getColumnIndex("status")));
                item.setReqTime(cursor.getLong(cursor.getColumnIndex("requestTime")));
                item.setToUserId(cursor.getLong(cursor.getColumnIndex("toUserId")));
                item.setMsg(cursor.getString(cursor.getColumnIndex("message")));
                items.add(item);
            }
            cursor.close();
        } catch (Exception e) {
            // A failure mid-read returns the requests built so far.
            e.printStackTrace();
        }
        return items;
    }

    /**
     * How many pages of pageSize requests the current user has.
     */
    public synchronized int count(int pageSize) {
        int all = 0;
        database = helper.getReadableDatabase();
        try {
            Cursor cursor = database.rawQuery("select count(*) from friend_request where ownId=?", new String[]{ownerId()});
            if (cursor.moveToNext()) {
                all = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Rounds up: 45 requests with pageSize 20 give (45+19)/20 = 3 pages, and 0 requests give
        // 0. pageSize must be positive; 0 throws ArithmeticException here, outside the try.
        return (all + pageSize - 1) / pageSize;
    }

    /**
     * The time of the last pull, 0 when none is stored.
     */
    public synchronized int getLastReqTime() {
        int time = 0;
        database = helper.getReadableDatabase();
        try {
            // setLastReqTime writes the same time into every row, so once it has run this maximum
            // is the last pull time; before that it is the newest request time.
            Cursor cursor = database.rawQuery("select max(updateTime) from friend_request where ownId=?", new String[]{ownerId()});
            if (cursor.moveToNext()) {
                time = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    public synchronized void setLastReqTime(long time) {
        database = helper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("updateTime", time);
            // Stamps every row of the current user. With no rows stored nothing is written, so the
            // time is not kept until requests exist.
            database.update(tableName, values, "ownId=?", new String[]{ownerId()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateTime(long time) {
        setLastReqTime(time);
    }

    /**
     * Sets the state of the current user's request from fromUserId.
     */
    public synchronized void updateState(long state, String fromUserId) {
        database = helper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("status", state);
            // Only the status column changes; the message and times stay as stored.
            database.update(tableName, values, "fromUserId=? and ownId=?", new String[]{fromUserId, ownerId()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateStatus(long state, String fromUserId) {
        updateState(state, fromUserId);
    }

    public void updateFriendState(long state, String fromUserId) {
        updateState(state, fromUserId);
    }

    /**
     * How many requests from fromUserId the owner has stored.
     */
    public synchronized int getCount(String fromUserId, String ownerId) {
        int count = 0;
        database = helper.getReadableDatabase();
        try {
            Cursor cursor = database.rawQuery("select count(*) from friend_request where fromUserId=? and ownId=?",
                    new String[]{fromUserId, ownerId});
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    public boolean exists(String fromUserId, String ownerId) {
        return getCount(fromUserId, ownerId) > 0;
    }

    /**
     * Whether a stored request from userId carries that user's name and avatar to refresh.
     */
    public boolean needsUpdate(String userId, String ownerId) {
        // Counts the same way as exists, so it is true whenever at least one request from userId
        // is stored for the owner.
        return getCount(userId, ownerId) > 0;
    }

    /**
     * Writes values[i] into column fields[i] of the owner's request from fromUserId.
     */
    public synchronized void update(long ownerId, long fromUserId, String[] fields, String[] values) {
        database = helper.getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();
            // values is read at the same indexes as fields. If it is shorter, the index error is
            // caught before update runs, so nothing is written.
            for (int i = 0; i < fields.length; i++) {
                cv.put(fields[i], values[i]);
            }
            database.update(tableName, cv, "fromUserId=? and ownId=?", new String[]{fromUserId + "", ownerId + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every request of the current user.
     */
    public synchronized void clear() {
        database = helper.getWritableDatabase();
        try {
            // Only the current user's rows go; other owners' requests stay.
            database.delete(tableName, "ownId=?", new String[]{ownerId()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
