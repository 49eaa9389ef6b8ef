/*
 * Keeps group discussion messages in the discuss table, keyed by discussId, groupId and ownerId,
 * through a single shared instance. insert writes messages until it meets one already stored.
 * selectDiscuss joins discuss with group_member to attach each poster's nickname, avatar and
 * level, one page at a time. Every public method is synchronized on the instance, reopens the
 * database field from the helper, and prints and swallows its errors.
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

public class GroupDiscussDao {

	private String tableName = "discuss";
	private static GroupDiscussDao discussDao;
	private SQLiteDatabase database;
	private DBHelper helper;
	
	private GroupDiscussDao(Context context) {
		helper = new DBHelper(context);
	}
	
	/**
	 * The first Context builds the DBHelper; later calls return the same instance and ignore their
	 * Context.
	 */
	public static synchronized GroupDiscussDao getInstance(Context context){
		if(discussDao == null) {
			discussDao = new GroupDiscussDao(context);
		}
		return discussDao;
	}
	
	// 插入方法
	public synchronized void insert(List<LetterMessage> messageList, int ownerId) {
		database = helper.getWritableDatabase();
		try {
			for(LetterMessage discuss : messageList) {
				// 遇到已存在的记录即停止插入
				if(getDiscuss(discuss.getIndex_id() + "", discuss.getGroupId() + "", ownerId + "")) {
					break;
				}
				ContentValues values = new ContentValues();
				values.put("groupId", discuss.getGroupId());
				values.put("userId", discuss.getUserId());
				values.put("discussId", discuss.getIndex_id());
				values.put("discussType", discuss.getType());
				// For type 1, the message text is replaced by the result of
				// BasicUtil.getPictureAddress. This also changes the LetterMessage passed in, not
				// only the stored value.
				if(discuss.getType() == 1) {
					discuss.setMessage(BasicUtil.getPictureAddress(discuss.getMessage()));
				}
				values.put("discussString", discuss.getMessage());
				values.put("discussTime", discuss.getCreate_time());
				values.put("discussContentLength", discuss.getMessage_length());
				values.put("ownerId", ownerId);
				// updateTime starts equal to the message's create time, and selectDiscuss sorts on
				// it.
				values.put("updateTime", discuss.getCreate_time());
				values.put("readState", discuss.getReadState());
				database.insert(tableName, null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 删除一条
	public synchronized void deleteDiscuss(String discussId, String groupId, String ownerId) {
		database = helper.getWritableDatabase();
		try {
			database.delete(tableName, "discussId=? and groupId=? and ownerId=?", new String[] {discussId, groupId, ownerId});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 删除该群组下的所有讨论
	public synchronized void deleteAll(String groupId, String ownerId) {
		database = helper.getWritableDatabase();
		try {
			database.delete(tableName, "groupId=? and ownerId=?", new String[] {groupId, ownerId});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 修改讨论的已读未读状态
	public synchronized void updateReadState(String groupId, String discussId, String readState) {
		database = helper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("readState", readState);
			// Matches on groupId and discussId only, so the read state changes for that discussion
			// under every ownerId.
			database.update(tableName, values, "groupId=? and discussId=?", new String[] {groupId, discussId});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 查询,page--页码,pageSize--每页数量
	public synchronized List<LetterMessage> selectDiscuss(String groupId, String ownerId, int page, int pageSize) {
		List<LetterMessage> list = new ArrayList<LetterMessage>();
		database = helper.getReadableDatabase();
		try {
			// The inner join drops any discussion whose userId has no group_member row for the
			// same owner and group. Page 1 with pageSize 15 gives offset 0, and page 2 gives
			// offset 15.
			Cursor cursor = database.rawQuery("select d.discussId,d.groupId,d.userId,m.nickname,m.avatar,m.level,d.discussType,d.discussString,d.discussTime,d.updateTime,d.discussContentLength,d.readState,d.ownerId from group_member m, discuss d where d.userId=m.userId and d.ownerId=? and d.groupId=? and m.ownerId=? and m.groupId=? order by d.updateTime desc limit " + pageSize + " offset " + (page - 1) * pageSize, new String[] {ownerId, groupId, ownerId, groupId});
			while(cursor.moveToNext()) {
				LetterMessage discuss = new LetterMessage();
				discuss.setIndex_id((int)cursor.getLong(cursor.getColumnIndex("discussId")));
				discuss.setGroupId(cursor.getLong(cursor.getColumnIndex("groupId")));
				discuss.setUserId((int)cursor.getLong(cursor.getColumnIndex("userId")));
				discuss.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
				discuss.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
				discuss.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
				discuss.setType(cursor.getInt(cursor.getColumnIndex("discussType")));
				discuss.setMessage(cursor.getString(cursor.getColumnIndex("discussString")));
				discuss.setCreate_time(cursor.getInt(cursor.getColumnIndex("discussTime")));
				discuss.setMessage_length(cursor.getInt(cursor.getColumnIndex("discussContentLength")));
				discuss.setReadState(cursor.getInt(cursor.getColumnIndex("readState")));
				discuss.setOwnerId(cursor.getInt(cursor.getColumnIndex("ownerId")));
				list.add(discuss);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	// 查询是否具有该条记录
	public synchronized boolean getDiscuss(String discussId, String groupId, String ownerId) {
		database = helper.getReadableDatabase();
		boolean have = false;
		try {
			Cursor cursor = database.rawQuery("select * from discuss where discussId=? and groupId=? and ownerId=?", new String[] {discussId, groupId, ownerId});
			// True when at least one row matches all three keys; insert uses this to decide where
			// to stop.
			have = cursor.moveToNext();
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return have;
	}

	// 查询某个群的所有讨论的ID
	public synchronized List<Long> getDiscussIdArray(String groupId, String ownerId) {
		List<Long> list = new ArrayList<Long>();
		database = helper.getReadableDatabase();
		try {
			// Returns the discussId of every message stored for this group and owner, in the
			// table's order.
			Cursor cursor = database.rawQuery("select * from discuss where groupId=? and ownerId=?", new String[] {groupId, ownerId});
			while(cursor.moveToNext()) {
				list.add(cursor.getLong(cursor.getColumnIndex("discussId")));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
