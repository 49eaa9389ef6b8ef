/*
 * Keeps the signed-in account's profile in the SQLite user table that DBHelper creates, behind one
 * shared instance. insert replaces any row with the same userId by deleting it first and then
 * writing a new row, so the newest stored account always holds the highest _id.
 * getLastLoginUserInfo reads that highest row back, and updateIsNeedLogin changes only the
 * isNeedLogin column in place. Every instance method is synchronized on the one instance, which
 * also keeps calls from swapping the shared database field under each other. Errors are printed
 * and turned into 0, false or a partly filled Consumer instead of being thrown.
 */
package com.galvivan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvivan.bean.Consumer;

/**
 * 用户表
 */
public class ConsumerDao {
    /**
     * Owns the connection; the first getWritableDatabase or getReadableDatabase call on it opens
     * the file and runs DBHelper's onCreate or onUpgrade.
     */
    private DBHelper helper;
    /**
     * Reassigned at the start of each method rather than opened once in the constructor; the
     * methods are synchronized, so one call's value is not replaced while another call is still
     * using it.
     */
    private SQLiteDatabase database;
    /**
     * Used by insert, delete and update only; hasSameUser and getLastLoginUserInfo write the name
     * user straight into their SQL, so a rename must change both places.
     */
    private String tableName = "user";
    private static ConsumerDao consumerDao;

    private ConsumerDao(Context context) {
        helper = new DBHelper(context);
    }

    /**
     * The first Context passed wins; later calls return the same object and ignore their argument.
     * Class-level synchronization stops two threads from each building their own DBHelper.
     */
    public static synchronized ConsumerDao getInstance(Context context) {
        if (consumerDao == null) {
            consumerDao = new ConsumerDao(context);
        }
        return consumerDao;
    }

    /**
     * 添加数据
     */
    public synchronized long insert(Consumer user) {
        // A null user returns 0 without touching the database; 0 is also returned if the insert
        // throws, while SQLite's own refusal of the row comes back as -1.
        if (user == null) {
            return 0;
        }
        // Delete-then-insert rather than update: the new row gets a fresh, higher _id, which is
        // what getLastLoginUserInfo sorts by. For example, with users 7 and then 42 stored,
        // inserting 7 again deletes its old row and makes 7 the latest again.
        if (hasSameUser(user.getUserId() + "")) {
            delete(user.getUserId() + "");
        }

        long l = 0;
        database = helper.getWritableDatabase();
        try {
            // isNeedLogin is not put here, so the new row holds NULL in that column until
            // updateIsNeedLogin runs; a re-inserted user loses the earlier flag along with the
            // deleted row.
            ContentValues values = new ContentValues();
            values.put("userId", user.getUserId());
            values.put("userName", user.getUserName());
            values.put("loginType", user.getLoginType());
            values.put("nickname", user.getNickname());
            values.put("password", user.getPassword());
            values.put("avatar", user.getAvatar());
            values.put("level", user.getLevel());
            values.put("sex", user.getSex());
            values.put("signature", user.getSignature());
            values.put("profile", user.getProfile());
            values.put("bindMobile", user.getBindMobile());
            values.put("bindWeixin", user.getBindWeixin());
            values.put("bindQQ", user.getBindQQ());
            values.put("bindEmail", user.getBindEmail());
            values.put("voiceCount", user.getVoiceCount());
            values.put("followCount", user.getFollowCount());
            values.put("followerCount", user.getFollowerCount());
            values.put("friendCount", user.getFriendCount());
            values.put("albumCount", user.getAlbumCount());
            values.put("groupIdArray", user.getGroupIdArray());
            values.put("subscribeAlbumIdArray", user.getSubscribeAlbumIdArray());
            values.put("recommendAlbumIdArray", user.getRecommendAlbumIdArray());
            values.put("friendUserIdArray", user.getFriendUserIdArray());
            values.put("attentionUserIdArray", user.getAttentionUserIdArray());
            values.put("releaseVoiceIdArray", user.getReleaseVoiceIdArray());
            values.put("collectVoiceIdArray", user.getCollectVoiceIdArray());
            values.put("collectIdArray", user.getCollectIdArray());
            values.put("updateTime", user.getUpdateTime());
            l = database.insert(tableName, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return l;
    }

    /**
     * 删除指定userId [用户ID] 数据
     */
    private synchronized int delete(String userId) {
        // An empty id returns 0 without opening the database.
        if (userId.isEmpty()) {
            return 0;
        }
        int i = 0;
        database = helper.getWritableDatabase();
        try {
            // Returns how many rows matched and were removed, or 0 if the delete threw.
            i = database.delete(tableName, "userId=?", new String[]{userId});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * 根据userId [用户ID] 更新是否需要登录状态
     */
    public synchronized int updateIsNeedLogin(String userId, int isNeedLogin) {
        // Returns the number of rows updated; 0 means no stored row has that userId or the update
        // threw.
        int updateLine = 0;
        database = helper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("isNeedLogin", isNeedLogin);
            updateLine = database.update(tableName, values, "userId=?", new String[]{userId});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updateLine;
    }

    /**
     * 查询userId [用户ID] 是否重复
     */
    private synchronized boolean hasSameUser(String userId) {
        database = helper.getReadableDatabase();
        boolean b = false;
        try {
            // userId is bound as text against an integer column; SQLite applies the column's
            // numeric affinity to the bound value, so "42" matches a stored 42.
            Cursor cursor = database.rawQuery("select * from user where userId=?", new String[]{userId});
            // True when at least one row matched; the cursor is only used for this test.
            b = cursor.moveToNext();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * 查询最后一次登录用户
     */
    public synchronized Consumer getLastLoginUserInfo() {
        database = helper.getReadableDatabase();
        Consumer user = null;
        try {
            // Created before the query runs, so an empty table or a failing query still returns a
            // Consumer with unset fields; null comes back only if constructing the Consumer itself
            // throws.
            user = new Consumer();
            // limit 0,1 means offset 0, count 1, so only the most recently inserted row is read
            // and the loop body runs at most once.
            Cursor cursor = database.rawQuery("select * from user order by _id desc limit 0,1", null);
            while (cursor.moveToNext()) {
                user.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
                user.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
                // loginType is declared text in DBHelper; getInt converts the stored value back to
                // a number.
                user.setLoginType(cursor.getInt(cursor.getColumnIndex("loginType")));
                user.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
                user.setPassword(cursor.getString(cursor.getColumnIndex("password")));
                user.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
                user.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
                user.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
                user.setSignature(cursor.getString(cursor.getColumnIndex("signature")));
                user.setProfile(cursor.getString(cursor.getColumnIndex("profile")));
                user.setBindMobile(cursor.getString(cursor.getColumnIndex("bindMobile")));
                user.setBindWeixin(cursor.getString(cursor.getColumnIndex("bindWeixin")));
                user.setBindQQ(cursor.getString(cursor.getColumnIndex("bindQQ")));
                user.setBindEmail(cursor.getString(cursor.getColumnIndex("bindEmail")));
                user.setVoiceCount(cursor.getInt(cursor.getColumnIndex("voiceCount")));
                user.setFollowCount(cursor.getInt(cursor.getColumnIndex("followCount")));
                user.setFollowerCount(cursor.getInt(cursor.getColumnIndex("followerCount")));
                user.setFriendCount(cursor.getInt(cursor.getColumnIndex("friendCount")));
                user.setAlbumCount(cursor.getInt(cursor.getColumnIndex("albumCount")));
                user.setGroupIdArray(cursor.getString(cursor.getColumnIndex("groupIdArray")));
                user.setSubscribeAlbumIdArray(cursor.getString(cursor.getColumnIndex("subscribeAlbumIdArray")));
                user.setRecommendAlbumIdArray(cursor.getString(cursor.getColumnIndex("recommendAlbumIdArray")));
                user.setFriendUserIdArray(cursor.getString(cursor.getColumnIndex("friendUserIdArray")));
                user.setAttentionUserIdArray(cursor.getString(cursor.getColumnIndex("attentionUserIdArray")));
                user.setReleaseVoiceIdArray(cursor.getString(cursor.getColumnIndex("releaseVoiceIdArray")));
                user.setCollectVoiceIdArray(cursor.getString(cursor.getColumnIndex("collectVoiceIdArray")));
                user.setCollectIdArray(cursor.getString(cursor.getColumnIndex("collectIdArray")));
                user.setUpdateTime(cursor.getInt(cursor.getColumnIndex("updateTime")));
                // Reads NULL for a row that has been inserted but not yet passed to
                // updateIsNeedLogin.
                user.setIsNeedLogin(cursor.getInt(cursor.getColumnIndex("isNeedLogin")));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }
}
