/*
 * Stores discussion messages of hardware groups in the table hwgroup_discuss, one row per message
 * id, serial number and owner. A single instance shared through getInstance owns a DBHelper, and
 * all methods are synchronized. insert adds messages until it meets one already stored, and
 * selectDiscuss reads a page back, joined with hwgroup_member for each author's nickname, avatar
 * and level. The remaining methods delete messages, mark them read or list their ids. Errors are
 * printed and swallowed, so callers see an empty or partial result rather than an exception.
 */
package com.galvivan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvivan.bean.LetterMessage;
import com.galvivan.util.BasicUtil;

import java.util.ArrayList;
import java.util.List;

public class HwGroupDiscussDao {

	private static HwGroupDiscussDao discussDao = null;
	private String tableName = "hwgroup_discuss";
	private SQLiteDatabase database;
	private DBHelper helper;

	private HwGroupDiscussDao(Context context) {

		helper = new DBHelper(context);
	}

	public synchronized static HwGroupDiscussDao getInstance(Context context) {

		if (discussDao == null) {

			discussDao = new HwGroupDiscussDao(context);
		}

		return discussDao;
	}

	/**
	 * Each message is checked through hasDiscuss before its insert. Because a hit returns instead
	 * of continuing, a list whose second message is already stored writes only the first, and any
	 * new messages after it are dropped too.
	 */
	public synchronized void insert(List<LetterMessage> discusses, long ownerId) {

		database = helper.getWritableDatabase();

		try {

			for (LetterMessage discuss : discusses) {

				// stop at the first message that is already stored
				if (hasDiscuss(discuss.getIndex_id(), discuss.getSerialNum(), ownerId)) {
					
					return;
				}
				
				ContentValues values = new ContentValues();
				values.put("serialNum", discuss.getSerialNum());
				values.put("userId", discuss.getUserId());
				values.put("discussId", discuss.getIndex_id());
				values.put("discussType", discuss.getType());
				
				// type 1 is a voice message: store its resolved address
				if (discuss.getType() == 1) {
					
					// This also rewrites the message on the caller's LetterMessage object, so the
					// caller sees the resolved address after the call.
					discuss.setMessage(BasicUtil.getVoiceAddress(discuss.getMessage()));
				}

				values.put("discussString", discuss.getMessage());
				// discussTime and updateTime both take the creation time; selectDiscuss sorts by
				// updateTime.
				values.put("discussTime", discuss.getCreate_time());
				values.put("discussContentLength", discuss.getMessage_length());
				values.put("ownerId", ownerId);
				values.put("updateTime", discuss.getCreate_time());
				values.put("readState", discuss.getReadState());
				database.insert(tableName, null, values);
			}

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	public synchronized void deleteDiscuss(long discussId, String serialNum, long ownerId) {

		database = helper.getWritableDatabase();

		try {

			database.delete(tableName, "discussId=? and serialNum=? and ownerId=?", new String[] { "" + discussId, serialNum, "" + ownerId });

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	public synchronized void deleteAll(String serialNum, long ownerId) {

		database = helper.getWritableDatabase();
		
		try {
			
			database.delete(tableName, "serialNum=? and ownerId=?", new String[] { serialNum, "" + ownerId });
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
	}

	/**
	 * Matches on discussId and serialNum only, so a message stored under several owner ids has its
	 * read state changed for all of them.
	 */
	public synchronized void updateReadState(long discussId, String serialNum, long readState) {

		database = helper.getWritableDatabase();

		try {

			ContentValues values = new ContentValues();
			values.put("readState", readState);
			database.update(tableName, values, "discussId=? and serialNum=?", new String[] { "" + discussId, serialNum });

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * The inner join on userId drops messages whose author has no hwgroup_member row for the same
	 * serial number and owner. ownerId and the paging numbers are concatenated as numbers, while
	 * serialNum is bound twice, once for each table. In SQLite, limit a,b means offset a and count
	 * b: pageNum 2 with pageSize 15 gives limit 15,15, which returns messages 16 to 30 by newest
	 * updateTime.
	 */
	public synchronized List<LetterMessage> selectDiscuss(String serialNum, int pageNum, int pageSize, long ownerId) {

		List<LetterMessage> discussList = new ArrayList<LetterMessage>();

		database = helper.getReadableDatabase();

		try {

			String tempTableName = "hwgroup_member";

			String sqlStr = "select d.discussId,d.serialNum,d.userId,m.nickname,m.avatar,m.level," + "d.discussType,d.discussString,d.discussTime,d.updateTime,d.discussContentLength,d.readState," + "d.ownerId from "
					+ tempTableName + " m, " + tableName + " d" + " where d.userId=m.userId and d.ownerId=" + ownerId + " and "
					+ "d.serialNum=? and m.ownerId=" + ownerId + " and " + "m.serialNum=? order by d.updateTime desc limit " + ((pageNum - 1) * pageSize) + "," + pageSize;
			
			Cursor cursor = database.rawQuery(sqlStr, new String[] { serialNum, serialNum });

			while (cursor.moveToNext()) {

				LetterMessage discuss = new LetterMessage();
				discuss.setIndex_id(cursor.getLong(cursor.getColumnIndex("discussId")));
				discuss.setSerialNum(cursor.getString(cursor.getColumnIndex("serialNum")));
				discuss.setUserId(cursor.getLong(cursor.getColumnIndex("userId")));
				discuss.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
				discuss.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
				discuss.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
				discuss.setType(cursor.getInt(cursor.getColumnIndex("discussType")));
				discuss.setMessage(cursor.getString(cursor.getColumnIndex("discussString")));
				// discussTime is read with getInt, so the stored value must fit in an int to come
				// back unchanged.
				discuss.setCreate_time(cursor.getInt(cursor.getColumnIndex("discussTime")));
				discuss.setMessage_length(cursor.getInt(cursor.getColumnIndex("discussContentLength")));
				discuss.setReadState(cursor.getInt(cursor.getColumnIndex("readState")));
				discuss.setOwnerId(cursor.getLong(cursor.getColumnIndex("ownerId")));
				discussList.add(discuss);
			}

			cursor.close();

		} catch (Exception e) {

			e.printStackTrace();
		}

		return discussList;
	}

	/**
	 * Public, and also used by insert; returns false when no row matches or the query throws.
	 */
	public synchronized boolean hasDiscuss(long discussId, String serialNum, long ownerId) {

		database = helper.getReadableDatabase();

		boolean have = false;

		try {

			Cursor cursor = database.rawQuery("select * from "+tableName+" where discussId=? and serialNum=? and ownerId=?", new String[] { "" + discussId, serialNum, "" + ownerId });

			have = cursor.moveToNext();
			cursor.close();

		} catch (Exception e) {

			e.printStackTrace();
		}

		return have;
	}

	/**
	 * Lists every discussId for the group and owner, in no set order.
	 */
	public synchronized List<Long> getDiscussIdArray(String serialNum, long ownerId) {

		List<Long> ids = new ArrayList<Long>();

		database = helper.getReadableDatabase();

		try {

			String sqlStr = "select * from "+tableName+" where serialNum=? and ownerId=?";
			String[] params = new String[]{serialNum, ""+ownerId};
			
			Cursor cursor = database.rawQuery(sqlStr, params);

			while (cursor.moveToNext()) {

				ids.add(cursor.getLong(cursor.getColumnIndex("discussId")));
			}

			cursor.close();

		} catch (Exception e) {

			e.printStackTrace();
		}

		return ids;
	}
}
