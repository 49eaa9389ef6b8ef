/*
 * Keeps the users each owner follows in the "attention" table, through a DBHelper built per
 * instance. There are two write paths: insert for a single follow record and saveFollowing for a
 * fetched list. Both build column values, read the owner from AppApplication.currentUser (so a
 * user must be signed in first), and hand the values to the private save, which adds ownerId and
 * writes under the instance lock. The reads page, count, list ids and test membership for an
 * explicit ownerId. delete has three more names that only forward to it.
 */
package com.galvivan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.FollowRecord;
import com.galvivan.entity.FollowEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The users each user follows: the "attention" rows AttentionDao also keeps, one per followed
 * userId and owner.
 */
public class FollowDatabase {
    private DBHelper helper;
    private SQLiteDatabase database;
    private String tableName = "attention";

    public FollowDatabase(Context context) {
        helper = new DBHelper(context);
    }

    /**
     * Stores that the current user follows the record's user.
     */
    public void insert(FollowRecord record) {
        ContentValues values = new ContentValues();
        values.put("userId", record.getFollowUserId());
        values.put("nickname", record.getNickname());
        values.put("avatar", record.getAvatar());
        values.put("signature", record.getSignature());
        // A single record is stored as followed (1) without reading any state from the record.
        values.put("followState", 1);
        // The record's follow time becomes updateTime, which orders queryFollowing; saveFollowing
        // stamps the current time in seconds instead.
        values.put("updateTime", record.getFollowTime());
        save(AppApplication.currentUser.getUserId(), record.getFollowUserId(), values);
    }

    /**
     * Stores each followed user for the current user, replacing the earlier row.
     */
    public void saveFollowing(List<FollowEntity> users) {
        // The owner is read once, so every user in the list goes under the same owner. Each save
        // call takes the lock on its own, and an exception in one is printed before the loop moves
        // on.
        long ownerId = AppApplication.currentUser.getUserId();
        for (FollowEntity user : users) {
            ContentValues values = new ContentValues();
            values.put("userId", user.getUserId());
            values.put("nickname", user.getNickname());
            values.put("avatar", user.getAvatar());
            values.put("level", user.getLevel());
            values.put("signature", user.getSignature());
            values.put("followState", user.getFollowState());
            values.put("updateTime", System.currentTimeMillis() / 1000);
            save(ownerId, user.getUserId(), values);
        }
    }

    private synchronized void save(long ownerId, long userId, ContentValues values) {
        database = helper.getWritableDatabase();
        try {
            // Adding ownerId here keeps both write paths storing it the same way. The row to
            // replace is picked by userId and ownerId.
            values.put("ownerId", ownerId);
            StoreRows.updateOrInsert(database, tableName, values, "userId=? and ownerId=?",
                    new String[]{userId + "", ownerId + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One page of the users the owner follows, the last followed first. page starts at 1.
     */
    public synchronized List<FollowEntity> queryFollowing(long ownerId, int page, int pageSize) {
        List<FollowEntity> users = new ArrayList<FollowEntity>();
        database = helper.getReadableDatabase();
        try {
            // The limit is "offset,count": page 4 with pageSize 15 gives "45,15", and page 0 or
            // below is read as page 1. Ties in updateTime fall back to _id descending.
            Cursor cursor = database.query(tableName, null, "ownerId=?", new String[]{ownerId + ""}, null, null,
                    "updateTime desc, _id desc", ((Math.max(page, 1) - 1) * pageSize) + "," + pageSize);
            while (cursor.moveToNext()) {
                FollowEntity user = new FollowEntity();
                // The owner comes from the argument, which the selection already makes equal to
                // the row's ownerId.
                user.setLoginUserId(ownerId);
                user.setUserId(cursor.getLong(cursor.getColumnIndex("userId")));
                user.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
                user.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
                user.setLevel(cursor.getLong(cursor.getColumnIndex("level")));
                user.setSignature(cursor.getString(cursor.getColumnIndex("signature")));
                // Any stored state other than 1, such as 0 or 2, reads back as not followed.
                user.setFollowState(cursor.getInt(cursor.getColumnIndex("followState")) == 1);
                users.add(user);
            }
            cursor.close();
        } catch (Exception e) {
            // A failure mid-read returns the users built so far.
            e.printStackTrace();
        }
        return users;
    }

    public synchronized long countFollowing(long ownerId) {
        database = helper.getReadableDatabase();
        // The SQL names the attention table literally, so it must stay in step with tableName.
        return StoreRows.firstLong(database, "select count(*) from attention where ownerId=?", new String[]{ownerId + ""});
    }

    public synchronized List<Long> getFollowIds(long ownerId) {
        database = helper.getReadableDatabase();
        return StoreRows.longs(database, false, tableName, "userId", "ownerId=?", new String[]{ownerId + ""});
    }

    public synchronized boolean isFollowing(long ownerId, long userId) {
        database = helper.getReadableDatabase();
        return StoreRows.exists(database, tableName, "userId=? and ownerId=?", new String[]{userId + "", ownerId + ""});
    }

    public synchronized void delete(long ownerId, long userId) {
        database = helper.getWritableDatabase();
        // Only this owner's row goes; the same user followed by other owners stays.
        StoreRows.delete(database, tableName, "userId=? and ownerId=?", new String[]{userId + "", ownerId + ""});
    }

    public void deleteFollow(long ownerId, long userId) {
        delete(ownerId, userId);
    }

    public void deleteFollowing(long ownerId, long userId) {
        delete(ownerId, userId);
    }

    public void removeFollow(long ownerId, long userId) {
        delete(ownerId, userId);
    }
}
