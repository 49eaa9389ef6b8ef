/*
 * Stores each owner's friend records in the "friend" table, where a row is found by its ownerId
 * and userId pair. Writes go through insert(), which deletes any existing row for the same pair
 * before inserting, so inserting a friend again replaces it. Reads map cursor columns onto Friend
 * beans; followState is stored as 1 or 0 and turned back into a boolean. Every public method
 * refreshes mDatabase from the helper first, and the private insert() relies on that.
 */
package com.galvivan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvivan.bean.Friend;

import java.util.ArrayList;
import java.util.List;

public class FriendDao {
	private static final String TABLE_NAME = "friend";
	private SQLiteDatabase mDatabase;
	private DBHelper mHelper;

	public FriendDao(Context context) {
		mHelper = new DBHelper(context);
	}

	/**
	 * One writable handle is fetched for the batch. If the list holds the same pair twice, the
	 * last one is stored.
	 */
	public void insertFriendList(List<Friend> friendList) {
		mDatabase = mHelper.getWritableDatabase();
		for (Friend friend : friendList) {
			insert(friend);
		}
	}

	public void insertFriend(Friend friend) {
		mDatabase = mHelper.getWritableDatabase();
		insert(friend);
	}

	/**
	 * ownerId and friendState are longs joined into the SQL text. count(*) yields one row even
	 * when nothing matches, so the result is then 0.
	 */
	public int getFriendCount(long ownerId, long friendState) {
		mDatabase = mHelper.getReadableDatabase();
		String sql = "select count(*) from " + TABLE_NAME + " where ownerId="
				+ ownerId + " and friendState=" + friendState;
		Cursor cursor = mDatabase.rawQuery(sql, null);
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	public void deleteFriend(long ownerId, long userId) {
		mDatabase = mHelper.getWritableDatabase();
		mDatabase.delete(TABLE_NAME, "ownerId=? and userId=?", new String[] {
				String.valueOf(ownerId), String.valueOf(userId) });
	}

	public void deleteAll(long ownerId) {
		mDatabase = mHelper.getReadableDatabase();
		mDatabase.delete(TABLE_NAME, "ownerId=?",
				new String[] { String.valueOf(ownerId) });
	}

	/**
	 * fields[i] is set to beUpdate[i] on the row matching owner and friend, so beUpdate must be at
	 * least as long as fields. Values are stored as strings. An empty fields array leaves the
	 * ContentValues empty, and SQLiteDatabase.update rejects that with an
	 * IllegalArgumentException.
	 */
	public void updateFriend(long ownerId, long friendUserId, String[] fields,
			String[] beUpdate) {
		mDatabase = mHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		for (int i = 0; i < fields.length; i++) {
			values.put(fields[i], beUpdate[i]);
		}
		mDatabase.update(TABLE_NAME, values, "ownerId=? and userId=?",
				new String[] { String.valueOf(ownerId),
						String.valueOf(friendUserId) });
	}

	/**
	 * Returns null when no row matches; if several rows matched, the loop would keep the last one
	 * read.
	 */
	public Friend selectFriend(long ownerId, long friendUserId) {
		mDatabase = mHelper.getReadableDatabase();
		String sql = "select * from " + TABLE_NAME
				+ " where ownerId=? and userId=?";
		String[] selectionArgs = new String[] { String.valueOf(ownerId),
				String.valueOf(friendUserId) };
		Cursor cursor = mDatabase.rawQuery(sql, selectionArgs);
		Friend friend = null;
		while (cursor.moveToNext()) {
			friend = new Friend();
			friend.setUserId(cursor.getLong(cursor.getColumnIndex("userId")));
			friend.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
			friend.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
			friend.setLevel(cursor.getLong(cursor.getColumnIndex("level")));
			friend.setSignature(cursor.getString(cursor.getColumnIndex("signature")));
			friend.setCommonFriendCount(cursor.getLong(cursor
					.getColumnIndex("commonFriendCount")));
			friend.setFriendState(cursor.getLong(cursor.getColumnIndex("friendState")));
			// insert() stores 1 for true and 0 for false, so any value other than 1 reads back as
			// false.
			friend.setFollowState(cursor.getInt(cursor.getColumnIndex("followState")) == 1);
			friend.setOwnerId(cursor.getLong(cursor.getColumnIndex("ownerId")));
			friend.setUpdateTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
			friend.setFriendTime(cursor.getLong(cursor.getColumnIndex("friendTime")));
		}
		cursor.close();
		return friend;
	}

	/**
	 * Returns the userIds of every row for this owner regardless of friendState, in whatever order
	 * the table yields them.
	 */
	public List<Long> selectFriendIds(long ownerId) {
		List<Long> idList = new ArrayList<Long>();
		mDatabase = mHelper.getReadableDatabase();
		String sql = "select (userId) from " + TABLE_NAME
				+ " where ownerId=?";
		String[] args = new String[] { String.valueOf(ownerId) };
		Cursor cursor = mDatabase.rawQuery(sql, args);
		while (cursor.moveToNext()) {
			Long id = cursor.getLong(cursor.getColumnIndex("userId"));
			idList.add(id);
		}
		cursor.close();
		return idList;
	}

	/**
	 * pageNumber counts from 1. Page 2 with pageSize 10 binds offset "10" and count "10", which
	 * return the 11th to 20th rows by updateTime, newest first. All four values are bound as
	 * strings.
	 */
	public List<Friend> selectFriendList(long ownerId, long friendState,
			int pageNumber, int pageSize) {
		List<Friend> friendList = new ArrayList<Friend>();
		mDatabase = mHelper.getReadableDatabase();
		String sql = "select * from " + TABLE_NAME
				+ " where ownerId=? and friendState=? order by updateTime desc limit ?,?";
		String[] selectionArgs = new String[] { String.valueOf(ownerId),
				String.valueOf(friendState),
				String.valueOf((pageNumber - 1) * pageSize),
				String.valueOf(pageSize) };
		Cursor cursor = mDatabase.rawQuery(sql, selectionArgs);
		while (cursor.moveToNext()) {
			Friend friend = new Friend();
			friend.setUserId(cursor.getLong(cursor.getColumnIndex("userId")));
			friend.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
			friend.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
			friend.setLevel(cursor.getLong(cursor.getColumnIndex("level")));
			friend.setSignature(cursor.getString(cursor.getColumnIndex("signature")));
			friend.setCommonFriendCount(cursor.getLong(cursor
					.getColumnIndex("commonFriendCount")));
			friend.setFriendState(cursor.getLong(cursor.getColumnIndex("friendState")));
			friend.setFollowState(cursor.getInt(cursor.getColumnIndex("followState")) == 1);
			friend.setOwnerId(cursor.getLong(cursor.getColumnIndex("ownerId")));
			friend.setUpdateTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
			friend.setFriendTime(cursor.getLong(cursor.getColumnIndex("friendTime")));
			friendList.add(friend);
		}
		cursor.close();
		return friendList;
	}

	/**
	 * This only checks existence: moveToNext is true when at least one row matches.
	 */
	public boolean hasFriend(long ownerId, long friendUserId) {
		mDatabase = mHelper.getReadableDatabase();
		String sql = "select * from " + TABLE_NAME
				+ " where ownerId=? and userId=?";
		String[] selectionArgs = new String[] { String.valueOf(ownerId),
				String.valueOf(friendUserId) };
		Cursor cursor = mDatabase.rawQuery(sql, selectionArgs);
		boolean isHas = cursor.moveToNext();
		cursor.close();
		return isHas;
	}

	/**
	 * Deleting before inserting keeps one row per owner and userId pair without relying on a table
	 * constraint. hasFriend and deleteFriend each reassign mDatabase, so the insert uses the
	 * handle fetched last.
	 */
	private void insert(Friend friend) {
		if (hasFriend(friend.getOwnerId(), friend.getUserId())) {
			deleteFriend(friend.getOwnerId(), friend.getUserId());
		}
		ContentValues values = new ContentValues();
		values.put("userId", friend.getUserId());
		values.put("nickname", friend.getNickname());
		values.put("avatar", friend.getAvatar());
		values.put("level", friend.getLevel());
		values.put("signature", friend.getSignature());
		values.put("commonFriendCount", friend.getCommonFriendCount());
		values.put("friendState", friend.getFriendState());
		// The boolean is stored as 1 or 0 to match the == 1 test applied when rows are read.
		values.put("followState", friend.getFollowState() ? 1 : 0);
		values.put("ownerId", friend.getOwnerId());
		values.put("updateTime", friend.getUpdateTime());
		values.put("friendTime", friend.getFriendTime());
		mDatabase.insert(TABLE_NAME, null, values);
	}
}
