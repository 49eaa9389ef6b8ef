/*
 * Stores friend requests in the friend_request SQLite table and reads them back for the user held
 * in AppApplication.consumer. Writes remove an existing row from the same sender before inserting.
 * Reads page through that user's rows newest first, and getPageCount sizes the pages that
 * selectFriendRequestList returns. Each method opens its own handle from the shared DBHelper into
 * the database field, so the methods need no set order, and closeDb closes the helper when
 * finished.
 */
package com.galvivan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.FriendRequest;

import java.util.ArrayList;
import java.util.List;

public class FriendRequestDao {

	private String tableName = "friend_request";
	private SQLiteDatabase database;
	private DBHelper helper;

	public FriendRequestDao(Context context) {
		helper = new DBHelper(context);
	}

	/**
	 * For each request, any row already held for that sender is removed first, so after the call
	 * only the latest copy remains. The status column is not written here, so a new row takes the
	 * table's default for it.
	 */
	public void insertFriendRequest(List<FriendRequest> friendRqList) {
		database = helper.getWritableDatabase();
		for (FriendRequest frRq : friendRqList) {
			if (hasSameRequest("" + frRq.getFromUserId())) {
				delete(frRq.getFromUserId());
			}
			ContentValues values = new ContentValues();
			values.put("fromUserId", frRq.getFromUserId());
			values.put("fromNickname", frRq.getFromNickname());
			values.put("fromAvatar", frRq.getFromAvatar());
			values.put("fromLevel", frRq.getFromLevel());
			values.put("requestTime", frRq.getRequestTime());
			values.put("toUserId", frRq.getToUserId());
			values.put("message", frRq.getMessage());
			values.put("ownId", frRq.getOwnId());
			values.put("updateTime", frRq.getUpdateTime());
			database.insert(tableName, null, values);
		}
	}

	// 检查有木有相同的好友请求
	public boolean hasSameRequest(String fromUserId) {
		// True when at least one row has this sender, whatever its ownId; only the first row is
		// checked.
		database = helper.getReadableDatabase();
		Cursor cursor = database.rawQuery("select * from " + tableName + " where fromUserId=?", new String[] { fromUserId });
		boolean has = false;
		if (cursor.moveToNext()) {
			has = true;
		}
		cursor.close();
		return has;
	}

	// 取得好友请求的状态
	public synchronized int getUpdateStatus(String fromUserId) {
		// A result of -1 means either no row from this sender or a status that could not be read;
		// any exception is printed and swallowed.
		int status = -1;
		if (!hasSameRequest("" + fromUserId)) {
			return status;
		}
		try {
			database = helper.getReadableDatabase();
			Cursor cursor = database.query(tableName, new String[] { "status" }, "fromUserId=?", new String[] { fromUserId }, null,
					null, null);
			try {
				if (cursor.moveToNext()) {
					// The status is read as text and then parsed, so a null or non-numeric value
					// throws and the method returns -1.
					status = Integer.parseInt(cursor.getString(cursor.getColumnIndex("status")));
				}
			} finally {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}

	public void deleteAll(String releaseTime) {
		database = helper.getWritableDatabase();
		// A null releaseTime clears the table for every owner; otherwise only the current user's
		// rows with that releaseTime are deleted.
		if (releaseTime == null) {
			database.execSQL("delete from friend_request");
		} else {
			database.delete(tableName, "releaseTime=? and ownId=?", new String[] { releaseTime,
					AppApplication.consumer.getUserId() + "" });
		}
	}

	public void delete(long fromUserId) {
		database = helper.getWritableDatabase();
		database.delete(tableName, "fromUserId=? and ownId=?", new String[] { fromUserId + "", AppApplication.consumer.getUserId() + ""});
	}

	// 分页查询,page表示页码,从1开始,pageCount表示每页数量
	public List<FriendRequest> selectFriendRequestList(int page, int pageCount) {
		List<FriendRequest> frRqList = new ArrayList<FriendRequest>();
		database = helper.getReadableDatabase();
		// Page numbers start at 1. For page 3 with pageCount 10, startNum is 20, and "limit 20,10"
		// returns rows 21 to 30 ordered by requestTime, newest first.
		int startNum = (page - 1) * pageCount;
		Cursor cursor = database.rawQuery("select * from friend_request where ownId=? order by requestTime desc limit " + startNum + "," + pageCount, new String[] {AppApplication.consumer.getUserId() + "" });
		while (cursor.moveToNext()) {
			FriendRequest frRq = new FriendRequest();
			frRq.setFromUserId(cursor.getInt(cursor.getColumnIndex("fromUserId")));
			frRq.setFromNickname(cursor.getString(cursor.getColumnIndex("fromNickName")));
			frRq.setFromAvatar(cursor.getString(cursor.getColumnIndex("fromAvatar")));
			frRq.setFromLevel(cursor.getInt(cursor.getColumnIndex("fromLevel")));
			frRq.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
			frRq.setRequestTime(cursor.getInt(cursor.getColumnIndex("requestTime")));
			frRq.setToUserId(cursor.getInt(cursor.getColumnIndex("toUserId")));
			frRq.setMessage(cursor.getString(cursor.getColumnIndex("message")));
			frRq.setOwnId(cursor.getInt(cursor.getColumnIndex("ownId")));
			frRq.setUpdateTime(cursor.getInt(cursor.getColumnIndex("updateTime")));
			frRqList.add(frRq);
		}
		cursor.close();
		return frRqList;
	}

	// 更新状态
	public void updateStatus(long beUpdate, String otherUserId) {
		database = helper.getWritableDatabase();
		String ownId = AppApplication.consumer.getUserId() + "";
		ContentValues values = new ContentValues();
		values.put("status", beUpdate);
		// Statuses 2 and 3 delete the request instead of storing the value; any other value is
		// written to the status column of the row from otherUserId.
		if (beUpdate == 2 || beUpdate == 3) {
			database.delete(tableName, "fromUserId=? and ownId=?", new String[] {otherUserId, ownId});
		} else {
			database.update(tableName, values, "fromUserId=? and ownId=?", new String[] { otherUserId, ownId });
		}
	}

	public void updateTime(long beUpdate) {
		database = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("updateTime", beUpdate);
		// Sets the same updateTime on every row the current user owns.
		database.update(tableName, values, "ownId=?", new String[] { AppApplication.consumer.getUserId() + "" });
	}

	public int getUpdateTime() {
		int num = 0;
		database = helper.getReadableDatabase();
		// Sorting by updateTime descending puts the largest value in the first row; with no rows
		// the result stays 0.
		Cursor cursor = database.rawQuery("select * from friend_request where ownId=? order by updateTime desc", new String[] {AppApplication.consumer.getUserId() + ""});
		if (cursor.moveToFirst()) {
			num = cursor.getInt(cursor.getColumnIndex("updateTime"));
		}
		cursor.close();
		return num;
	}

	public int getPageCount(int pageCount) {
		int num = 0;
		database = helper.getReadableDatabase();
		Cursor cursor = database.rawQuery("select * from friend_request where ownId=?", new String[] {AppApplication.consumer.getUserId() + ""});
		int all = cursor.getCount();
		// Rounds up. With 25 rows and pageCount 10, there are 2 full pages plus 1, so 3; 20 rows
		// give 2; no rows give 0. A pageCount of 0 throws ArithmeticException.
		if (all % pageCount > 0) {
			num = all / pageCount + 1;
		} else {
			num = all / pageCount;
		}
		cursor.close();
		return num;
	}

	public void closeDb() {
		helper.close();
	}
}
