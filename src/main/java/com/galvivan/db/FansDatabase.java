/*
 * Keeps a local cache of each owner's followers in the "fans" table, opened through a StoreHelper.
 * One shared instance serves the whole process. Every public method is synchronized on it and
 * fetches a fresh readable or writable database into the shared database field, so calls from
 * different threads run one at a time. saveFans stamps rows with the current time, which queryFans
 * then uses to order its pages. The other methods count, test, patch or remove a single fan of one
 * owner, picked by userId and ownerId.
 */
package com.galvivan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvivan.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Each user's followers (fans), one row per fan userId and owner in "fans".
 */
public class FansDatabase {
    /**
     * The lazily built single instance that getInstance hands out.
     */
    private static FansDatabase fansDatabase;
    private StoreHelper helper;
    private SQLiteDatabase database;
    private String tableName = "fans";

    private FansDatabase(Context context) {
        helper = new StoreHelper(context);
    }

    public static synchronized FansDatabase getInstance(Context context) {
        // Only the first context passed in builds the helper; contexts given on later calls are
        // ignored.
        if (fansDatabase == null) {
            fansDatabase = new FansDatabase(context);
        }
        return fansDatabase;
    }

    /**
     * Stores each fan for the owner, replacing the earlier row of the same fan.
     */
    public synchronized void saveFans(long ownerId, List<UserInfo> fans) {
        database = helper.getWritableDatabase();
        // One try covers the whole loop, so an exception on one fan skips that fan and every fan
        // after it, while the fans already written stay.
        try {
            for (UserInfo fan : fans) {
                ContentValues values = new ContentValues();
                values.put("ownerId", ownerId);
                values.put("userId", fan.getUserId());
                values.put("nickname", fan.getNickname());
                values.put("avatar", fan.getAvatar());
                values.put("level", fan.getLevel());
                values.put("signature", fan.getSignature());
                values.put("followState", fan.getFollowState());
                values.put("friendState", fan.getFriendState());
                // This is in seconds, not milliseconds. The fans of one call usually share the
                // same stamp, so queryFans falls back to _id to order them.
                values.put("updateTime", System.currentTimeMillis() / 1000);
                StoreRows.updateOrInsert(database, tableName, values, "userId=? and ownerId=?",
                        new String[]{fan.getUserId() + "", ownerId + ""});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One page of the owner's fans, the last stored first. page starts at 1.
     */
    public synchronized List<UserInfo> queryFans(long ownerId, int page, int pageSize) {
        List<UserInfo> fans = new ArrayList<UserInfo>();
        database = helper.getReadableDatabase();
        try {
            // The limit string is SQLite's "offset,count": page 3 with pageSize 20 gives "40,20",
            // and page 0 or below is read as page 1. Rows with the same updateTime come out by _id
            // descending, so among fans saved in the same second the one inserted last comes
            // first.
            Cursor cursor = database.query(tableName, null, "ownerId=?", new String[]{ownerId + ""}, null, null,
                    "updateTime desc, _id desc", ((Math.max(page, 1) - 1) * pageSize) + "," + pageSize);
            while (cursor.moveToNext()) {
                UserInfo fan = new UserInfo();
                fan.setUserId(cursor.getLong(cursor.getColumnIndex("userId")));
                fan.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
                fan.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
                fan.setLevel(cursor.getLong(cursor.getColumnIndex("level")));
                fan.setSignature(cursor.getString(cursor.getColumnIndex("signature")));
                fan.setFollowState(cursor.getLong(cursor.getColumnIndex("followState")));
                fan.setFriendState(cursor.getLong(cursor.getColumnIndex("friendState")));
                // Every fan read back from this table is marked synced.
                fan.setSynced(true);
                fans.add(fan);
            }
            cursor.close();
        } catch (Exception e) {
            // On failure the fans read so far are returned, so an empty list can mean either no
            // fans or a failed query.
            e.printStackTrace();
        }
        return fans;
    }

    public synchronized long countFans(long ownerId) {
        database = helper.getReadableDatabase();
        // The SQL names the table literally, so it must stay in step with tableName.
        return StoreRows.firstLong(database, "select count(*) from fans where ownerId=?", new String[]{ownerId + ""});
    }

    public synchronized boolean containsFan(long ownerId, long userId) {
        database = helper.getReadableDatabase();
        return StoreRows.exists(database, tableName, "userId=? and ownerId=?", new String[]{userId + "", ownerId + ""});
    }

    /**
     * Writes values[i] into column fields[i] of the owner's fan userId.
     */
    public synchronized void updateFan(long ownerId, long userId, String[] fields, String[] values) {
        database = helper.getWritableDatabase();
        StoreRows.update(database, tableName, "userId=? and ownerId=?", new String[]{userId + "", ownerId + ""},
                fields, values);
    }

    public synchronized void deleteFan(long ownerId, long userId) {
        database = helper.getWritableDatabase();
        // Only this owner's row for the fan goes; the same user under other owners stays.
        StoreRows.delete(database, tableName, "userId=? and ownerId=?", new String[]{userId + "", ownerId + ""});
    }
}
