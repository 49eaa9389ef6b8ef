/*
 * Persists the accounts used on this device in the account table through a StoreHelper. save
 * updates the row with the same userId or inserts a new one, and stamps saveTime each time. load
 * returns the row with the largest saveTime, and update writes chosen columns of one row by
 * userId. Every synchronized method reassigns the shared database field before using it.
 * getAccount, getUserInfo, getLastUser and the update variants are all aliases.
 */
package com.galvivan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvivan.bean.UserInfo2;

/**
 * The accounts that logged in on this device, one row per userId in "account". The last saved
 * account is the one the app logs in with at the next start, while its status is 0; status 1
 * means it logged out. The unseen-item marks and update flags are kept on the same row.
 */
public class AccountDao {
    private static AccountDao accountDao;
    private StoreHelper helper;
    /**
     * Shared by all methods and reassigned in each; synchronized keeps concurrent calls on the
     * singleton from swapping it mid-use.
     */
    private SQLiteDatabase database;
    private String tableName = "account";

    private AccountDao(Context context) {
        helper = new StoreHelper(context);
    }

    /**
     * Lazily creates the single instance; only the first caller's context is used.
     */
    public static synchronized AccountDao getInstance(Context context) {
        if (accountDao == null) {
            accountDao = new AccountDao(context);
        }
        return accountDao;
    }

    /**
     * Stores the user as the last logged-in account. An earlier row of the same user is
     * overwritten and keeps its marks and flags.
     */
    public synchronized long save(UserInfo2 user) {
        // A null user writes nothing and returns 0.
        if (user == null) {
            return 0;
        }
        long l = 0;
        database = helper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("userId", user.getUserId());
            values.put("account", user.getAccount());
            values.put("password", user.getPassword());
            values.put("loginType", user.getLoginType());
            values.put("openId", user.getOpenId());
            values.put("accessToken", user.getAccessToken());
            values.put("accountKey", user.getAccountKey());
            values.put("status", user.getStatus());
            values.put("nickname", user.getNickname());
            values.put("avatar", user.getAvatar());
            values.put("level", user.getLevel());
            values.put("sex", user.getSex());
            values.put("signature", user.getSignature());
            values.put("profile", user.getProfile());
            values.put("phone", user.getPhone());
            values.put("bindMobile", user.getBindMobile());
            values.put("bindWeixin", user.getBindWeixin());
            values.put("bindQQ", user.getBindQQ());
            values.put("bindEmail", user.getBindEmail());
            values.put("voiceCount", user.getVoiceCount());
            values.put("followCount", user.getFollowCount());
            values.put("followerCount", user.getFollowerCount());
            values.put("friendCount", user.getFriendCount());
            values.put("albumCount", user.getAlbumCount());
            values.put("attentionUserIds", user.getAttentionUserIds());
            values.put("groupIds", user.getGroupIds());
            values.put("collectVoiceIds", user.getCollectVoiceIds());
            values.put("friendUserIds", user.getFriendUserIds());
            values.put("recommendAlbumIds", user.getRecommendAlbumIds());
            values.put("releaseVoiceIds", user.getReleaseVoiceIds());
            values.put("subscribeAlbumIds", user.getSubscribeAlbumIds());
            values.put("favoritesIds", user.getFavoriteIds());
            values.put("loginTime", user.getLoginTime());
            values.put("loginCount", user.getLoginCount());
            // A wall-clock time in milliseconds; the latest save has the largest value, so load
            // returns this account.
            values.put("saveTime", System.currentTimeMillis());
            // The update is tried first; updateFlags and isFan are not among the values, so an
            // existing row keeps them.
            int updated = database.update(tableName, values, "userId=?", new String[]{user.getUserId() + ""});
            if (updated > 0) {
                // The number of rows updated by userId.
                l = updated;
            } else {
                // With no row for this userId, a new row is inserted and its row id is returned,
                // or -1 if the insert fails; l stays 0 if an exception is thrown.
                l = database.insert(tableName, null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return l;
    }

    public long saveUser(UserInfo2 user) {
        return save(user);
    }

    /**
     * The last saved account, or an empty user (userId 0) when none was saved.
     */
    public synchronized UserInfo2 load() {
        // Built before the query, so callers never get null; with no rows or a failed read, its
        // fields keep their defaults.
        UserInfo2 user = new UserInfo2();
        database = helper.getReadableDatabase();
        try {
            // The highest saveTime picks the account saved most recently, whatever its status.
            Cursor cursor = database.rawQuery("select * from account order by saveTime desc limit 1", null);
            if (cursor.moveToNext()) {
                user.setUserId(cursor.getLong(cursor.getColumnIndex("userId")));
                user.setAccount(cursor.getString(cursor.getColumnIndex("account")));
                user.setPassword(cursor.getString(cursor.getColumnIndex("password")));
                user.setLoginType(cursor.getInt(cursor.getColumnIndex("loginType")));
                user.setOpenId(cursor.getString(cursor.getColumnIndex("openId")));
                user.setAccessToken(cursor.getString(cursor.getColumnIndex("accessToken")));
                user.setAccountKey(cursor.getString(cursor.getColumnIndex("accountKey")));
                user.setStatus(cursor.getLong(cursor.getColumnIndex("status")));
                user.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
                user.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
                user.setLevel(cursor.getLong(cursor.getColumnIndex("level")));
                user.setSex(cursor.getLong(cursor.getColumnIndex("sex")));
                user.setSignature(cursor.getString(cursor.getColumnIndex("signature")));
                user.setProfile(cursor.getString(cursor.getColumnIndex("profile")));
                user.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                user.setBindMobile(cursor.getString(cursor.getColumnIndex("bindMobile")));
                user.setBindWeixin(cursor.getString(cursor.getColumnIndex("bindWeixin")));
                user.setBindQQ(cursor.getString(cursor.getColumnIndex("bindQQ")));
                user.setBindEmail(cursor.getString(cursor.getColumnIndex("bindEmail")));
                user.setVoiceCount(cursor.getLong(cursor.getColumnIndex("voiceCount")));
                user.setFollowCount(cursor.getLong(cursor.getColumnIndex("followCount")));
                user.setFollowerCount(cursor.getLong(cursor.getColumnIndex("followerCount")));
                user.setFriendCount(cursor.getLong(cursor.getColumnIndex("friendCount")));
                user.setAlbumCount(cursor.getLong(cursor.getColumnIndex("albumCount")));
                user.setAttentionUserIds(cursor.getString(cursor.getColumnIndex("attentionUserIds")));
                user.setGroupIds(cursor.getString(cursor.getColumnIndex("groupIds")));
                user.setCollectVoiceIds(cursor.getString(cursor.getColumnIndex("collectVoiceIds")));
                user.setFriendUserIds(cursor.getString(cursor.getColumnIndex("friendUserIds")));
                user.setRecommendAlbumIds(cursor.getString(cursor.getColumnIndex("recommendAlbumIds")));
                user.setReleaseVoiceIds(cursor.getString(cursor.getColumnIndex("releaseVoiceIds")));
                user.setSubscribeAlbumIds(cursor.getString(cursor.getColumnIndex("subscribeAlbumIds")));
                user.setFavoriteIds(cursor.getString(cursor.getColumnIndex("favoritesIds")));
                user.setLoginTime(cursor.getLong(cursor.getColumnIndex("loginTime")));
                user.setLoginCount(cursor.getLong(cursor.getColumnIndex("loginCount")));
                // updateFlags and isFan are read here but save never writes them; they change only
                // through update.
                user.setUpdFlags(cursor.getInt(cursor.getColumnIndex("updateFlags")));
                user.setFanState(cursor.getLong(cursor.getColumnIndex("isFan")));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

    public UserInfo2 getAccount() {
        return load();
    }

    public UserInfo2 getUserInfo() {
        return load();
    }

    public UserInfo2 getLastUser() {
        return load();
    }

    /**
     * How many times this user has logged in here, counting the login in progress.
     */
    public synchronized int getLoginCount(long userId) {
        int count = 0;
        database = helper.getReadableDatabase();
        try {
            Cursor cursor = database.query(tableName, new String[]{"loginCount"}, "userId=?",
                    new String[]{userId + ""}, null, null, null);
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Adds one for the login in progress: a stored count of 4 returns 5, and no row returns 1.
        // The stored value is not changed here.
        return count + 1;
    }

    /**
     * Writes values[i] into column fields[i] of the account userId.
     */
    public synchronized int update(String userId, String[] fields, String[] values) {
        database = helper.getWritableDatabase();
        // fields and values are paired by index, and only the row whose userId matches is changed.
        return StoreRows.update(database, tableName, "userId=?", new String[]{userId}, fields, values);
    }

    public int updateFields(String userId, String[] fields, String[] values) {
        return update(userId, fields, values);
    }

    public int updateUser(String userId, String[] fields, String[] values) {
        return update(userId, fields, values);
    }

    /**
     * Sets the account's login status: 0 logs in again at the next start, 1 does not.
     */
    public int updateLoginState(String userId, int status) {
        // The status is written as text, for example "1" for a logged-out account.
        return update(userId, new String[]{"status"}, new String[]{status + ""});
    }

    /**
     * Marks the account logged out with the given status and forgets its password.
     */
    public synchronized int removeAccount(String userId, int status) {
        int res = 0;
        database = helper.getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put("status", status);
            // Only the status and password change; the row stays, so load can still return this
            // account, and its status shows it logged out.
            cv.putNull("password");
                        // The number of rows changed: 0 when no row has this userId or an
                        // exception occurred.
                        res = database.update(tableName, cv, "userId=?", new String[]{userId});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }
}
