/*
 * Keeps a local copy of followed users in the attention table, where each row pairs an ownerId
 * (the follower) with a userId (the followed user). Writes go through the private insert, which
 * deletes any existing row for the same pair before inserting, so inserting the same pair twice
 * leaves one row. insertAttention and insertAttentionList are thin wrappers over it. Reads cover
 * counting, listing ids, paging by updateTime, and single lookups; selectAttention scopes its
 * lookup to the signed-in user from AppApplication.consumer. Every method fetches mDatabase again
 * from the helper, and none of them closes it.
 */
package com.galvivan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.Attention;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注接口数据库数据管理
 *
 */
public class AttentionDao {

    private static final String TABLE_NAME = "attention";

    private DBHelper mHelper;

    private SQLiteDatabase mDatabase;

    public AttentionDao(Context context) {

        mHelper = new DBHelper(context);
    }

    /**
     * 批量插入多个关注到数据库
     *
     * @param mAttentions
     *         需要插入数据库的关注集合
     */
    public void insertAttentionList(List<Attention> mAttentions) {

        mDatabase = mHelper.getWritableDatabase();


        for (Attention mAttention : mAttentions) {
            insert(mAttention);
        }

    }

    /**
     * 插入关注到数据库
     *
     * @param mAttention
     *         需要插入数据库的关注
     */
    public void insertAttention(Attention mAttention) {

        mDatabase = mHelper.getWritableDatabase();
        insert(mAttention);

    }

    /**
     * 获取我的关注的数量
     *
     * @param userId
     *         用户id
     */
    public int getAttentionCount(long userId) {

        mDatabase = mHelper.getReadableDatabase();

        // userId is a long concatenated into the SQL. count(*) yields exactly one row, so
        // moveToFirst followed by getInt(0) works even when the owner follows nobody and the count
        // is 0.
        String sql = "select count(*) from attention where ownerId=" + userId;

        Cursor cursor = mDatabase.rawQuery(sql, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();

        return count;
    }

    /**
     * 取消关注
     *
     * @param userId
     *         关注所有者id
     * @param focusId
     *         所要取消关注的人的id
     */
    public void deleteAttention(long userId, long focusId) {

        mDatabase = mHelper.getWritableDatabase();

        // The parameter named userId is matched against the ownerId column and focusId against the
        // userId column; only that one pair's row is removed.
        mDatabase.delete(TABLE_NAME, "ownerId=? and " + "userId=?",
                new String[]{String.valueOf(userId), String.valueOf(focusId)});

    }

    /**
     * 删除所有我的关注
     *
     * @param userId
     *         我的Id
     */
    public void deleteAll(long userId) {

        mDatabase = mHelper.getReadableDatabase();

        // Removes every followed user of this owner and leaves other owners' rows in place.
        mDatabase.delete(TABLE_NAME, "ownerId=?", new String[]{String.valueOf(userId)});

    }

    /**
     * key and beUpdate are parallel column and value arrays. The update matches on the followed
     * userId alone, so that user's row is changed under every owner.
     */
    public void updateAttention(String[] key, String[] beUpdate, String userId) {

        mDatabase = mHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        for (int i = 0; i < key.length; i++) {
            values.put(key[i], beUpdate[i]);
        }
        mDatabase.update(TABLE_NAME, values, "userId=?", new String[]{userId});


    }

    /**
     * 查询所有我的关注的用户id
     *
     * @param userId
     *         我的id
     */
    public List<Long> selectAttentionIds(long userId) {

        List<Long> ids = new ArrayList<Long>();

        mDatabase = mHelper.getReadableDatabase();

        // Only the userId column is selected, which is the one column read below. An owner who
        // follows nobody gets an empty list.
        String sql = "select (userId) from attention where ownerId=?";
        String[] selectionArgs = new String[]{String.valueOf(userId)};

        Cursor cursor = mDatabase.rawQuery(sql, selectionArgs);

        while (cursor.moveToNext()) {
            Long id = cursor.getLong(cursor.getColumnIndex("userId"));
            ids.add(id);
        }
        cursor.close();

        return ids;
    }

    /**
     * 分页查询我的关注
     *
     * @param userId
     *         我的id
     * @param page
     *         页
     * @param pageSize
     *         页面规模
     */
    public List<Attention> selectAttentionList(long userId, int page, int pageSize) {
        List<Attention> mAttentions = new ArrayList<Attention>();

        mDatabase = mHelper.getReadableDatabase();

        // Pages are 1-based. Page 2 with pageSize 20 binds offset (2-1)*20 = 20 and limit 20,
        // which returns rows 21 to 40 with the newest updateTime first; page 1 binds offset 0.
        String sql = "select * from attention where ownerId=? order by updateTime desc limit ?,?";
        String[] selectionArgs = new String[]{String.valueOf(userId), String.valueOf((page - 1)
                * pageSize), String.valueOf(pageSize)};

        Cursor cursor = mDatabase.rawQuery(sql, selectionArgs);

        while (cursor.moveToNext()) {
            Attention attention = new Attention();
            attention.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
            attention.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
            attention.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
            attention.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
            attention.setSignature(cursor.getString(cursor.getColumnIndex("signature")));
            // followState is stored as an integer and maps to true only when it equals 1.
            attention.setFollowState(cursor.getInt(cursor.getColumnIndex("followState")) == 1);
            attention.setOwnerId(cursor.getInt(cursor.getColumnIndex("ownerId")));
            attention.setUpdateTime(cursor.getInt(cursor.getColumnIndex("updateTime")));

            mAttentions.add(attention);
        }
        cursor.close();

        return mAttentions;
    }

    public boolean hasAttention(long ownerId, long userId) {
        mDatabase = mHelper.getReadableDatabase();

        String sql = "select * from attention where ownerId=? and userId=?";
        String[] selectionArgs = new String[]{String.valueOf(ownerId), String.valueOf(userId)};

        Cursor cursor = mDatabase.rawQuery(sql, selectionArgs);

        // moveToNext returns true when at least one row matches the pair.
        boolean isHas = cursor.moveToNext();
        cursor.close();
        return isHas;
    }

    /**
     * 插入关注到数据库
     *
     * @param mAttention
     *         要插入的关注
     */
    private void insert(Attention mAttention) {

        mDatabase = mHelper.getReadableDatabase();

        // Delete-then-insert keeps a single row for this owner and followed user, so re-inserting
        // refreshes nickname, avatar and updateTime instead of adding a duplicate.
        if (hasAttention(mAttention.getOwnerId(), mAttention.getUserId())) {
            deleteAttention(mAttention.getOwnerId(), mAttention.getUserId());
        }

        ContentValues values = new ContentValues();
        values.put("userId", mAttention.getUserId());
        values.put("nickname", mAttention.getNickname());
        values.put("avatar", mAttention.getAvatar());
        values.put("level", mAttention.getLevel());
        values.put("signature", mAttention.getSignature());
        values.put("followState", mAttention.getFollowState());
        values.put("ownerId", mAttention.getOwnerId());
        values.put("updateTime", mAttention.getUpdateTime());

        mDatabase.insert(TABLE_NAME, null, values);
    }

    public Attention selectAttention(long attentionId) {

        mDatabase = mHelper.getReadableDatabase();

        // The owner comes from AppApplication.consumer, so a consumer must be set before this is
        // called; both ids are concatenated into the SQL as numbers.
        String sql = "select * from attention where userId=" + attentionId +
                " and ownerId=" + AppApplication.consumer.getUserId();
        Cursor cursor = mDatabase.rawQuery(sql, null);
        // Stays null when no row matches. If several rows matched, the object built from the last
        // row read is returned.
        Attention attention = null;
        while (cursor.moveToNext()) {
            attention = new Attention();
            attention.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
            attention.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
            attention.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
            attention.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
            attention.setSignature(cursor.getString(cursor.getColumnIndex("signature")));
            attention.setFollowState(cursor.getInt(cursor.getColumnIndex("followState")) == 1);
            attention.setOwnerId(cursor.getInt(cursor.getColumnIndex("ownerId")));
            attention.setUpdateTime(cursor.getInt(cursor.getColumnIndex("updateTime")));
        }
        cursor.close();

        return attention;
    }
}
