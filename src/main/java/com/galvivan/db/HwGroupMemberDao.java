/*
 * Caches the members of each hardware group in hwgroup_member, one row per user id, serial number
 * and owner id. A single instance from getInstance holds a DBHelper, and every instance method is
 * synchronized on it, so nested calls from insertMember to hasMember and deleteMember reuse the
 * lock already held. insertMember replaces existing rows by deleting before inserting. The select
 * and id methods read rows back, and selectMember and getIdArray treat userId 0 as no member.
 * HwGroupDiscussDao joins this table to attach author details to messages.
 */
package com.galvivan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvivan.bean.GroupMember;
import com.galvivan.library.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class HwGroupMemberDao {

	private static HwGroupMemberDao memberDao = null;
	private String tableName = "hwgroup_member";
	private SQLiteDatabase database;
	private DBHelper helper;

	private HwGroupMemberDao(Context context) {

		helper = new DBHelper(context);
	}

	public synchronized static HwGroupMemberDao getInstance(Context context) {

		if (memberDao == null) {

			memberDao = new HwGroupMemberDao(context);
		}

		return memberDao;
	}

	public synchronized void insertMember(List<GroupMember> members, long ownerId, String serialNum) {

		database = helper.getWritableDatabase();

		try {

			// Logs the serial number and the number of members being saved.
			LogUtil.d("保存-"+serialNum+"-群成员"+members.size());
			
			// A failing lookup or insert ends the loop through the outer catch, keeping the
			// members already written.
			for (int i = 0; i < members.size(); i++) {

				GroupMember member = members.get(i);
				
				// deleteMember takes a list, so the single id is wrapped in one; the old row is
				// removed before the new one is inserted, so a refreshed member gets a new row.
				if (hasMember(member.getUserId(), serialNum, ownerId)) {
					
					List<Long> memberId = new ArrayList<Long>();
					memberId.add(member.getUserId());
					deleteMember(memberId, serialNum, ownerId);
				}
				
				ContentValues values = new ContentValues();
				values.put("serialNum", serialNum);
				values.put("ownerId", ownerId);
				values.put("userId", member.getUserId());
				values.put("nickname", member.getNickName());
				values.put("avatar", member.getAvatar());
				values.put("level", member.getLevel());

				database.insert(tableName, null, values);

			}

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * The try sits inside the loop, so a failed delete for one user id is printed and the
	 * remaining ids are still deleted; an empty list does nothing.
	 */
	public synchronized void deleteMember(List<Long> userIds, String serialNum, long ownerId) {

		database = helper.getWritableDatabase();

		for (long userId : userIds) {

			try {
				
				database.delete(tableName, "userId=? and serialNum=? and ownerId=?", new String[] { "" + userId, serialNum, "" + ownerId });

			} catch (Exception e) {

				e.printStackTrace();
			}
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
	 * fields are column names and beUpdate their text values, and beUpdate needs at least
	 * fields.length entries. The filter uses serialNum and userId without ownerId, so that user's
	 * row changes under every owner.
	 */
	public synchronized void updateDate(String[] fields, String[] beUpdate, String serialNum, long userId) {

		database = helper.getWritableDatabase();

		try {

			ContentValues values = new ContentValues();

			for (int i = 0; i < fields.length; i++) {

				values.put(fields[i], beUpdate[i]);
			}

			database.update(tableName, values, "serialNum=? and userId=?", new String[] { serialNum, "" + userId });
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * Private and called only from insertMember; returns false also when the query throws.
	 */
	private synchronized boolean hasMember(long userId, String serialNum, long ownerId) {

		database = helper.getReadableDatabase();

		boolean hasMember = false;

		try {

			Cursor cursor = database.rawQuery("select * from "+tableName+" where userId=? and serialNum=? and ownerId=?", new String[] { "" + userId, serialNum, ""
					+ ownerId });

			hasMember = cursor.moveToNext();
			cursor.close();

		} catch (Exception e) {

			e.printStackTrace();
		}

		return hasMember;
	}

	/**
	 * Newest _id first; rows with userId 0 are skipped rather than returned.
	 */
	public synchronized List<GroupMember> selectMember(String serialNum, long ownerId) {

		List<GroupMember> members = new ArrayList<GroupMember>();

		database = helper.getReadableDatabase();

		try {

			Cursor cursor = database.rawQuery("select * from "+tableName+" where serialNum=? and ownerId=? order by _id desc", new String[] { serialNum, "" + ownerId });

			while (cursor.moveToNext()) {
				
				if (cursor.getLong(cursor.getColumnIndex("userId")) == 0) {
					
					continue;
				}
				
				GroupMember member = new GroupMember();
				member.setOwnerId(cursor.getLong(cursor.getColumnIndex("ownerId")));
				member.setUserId(cursor.getLong(cursor.getColumnIndex("userId")));
				member.setNickName(cursor.getString(cursor.getColumnIndex("nickname")));
				member.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
				member.setLevel(cursor.getInt(cursor.getColumnIndex("level")));

				members.add(member);
			}

			cursor.close();

		} catch (Exception e) {

			e.printStackTrace();
		}

		return members;
	}
	
	/**
	 * Returns only rows with a positive position, lowest first. Unlike selectMember it keeps rows
	 * with userId 0, and the position value is not copied into the member.
	 */
	public synchronized List<GroupMember> selectPositionMember(String serialNum, long ownerId) {

		List<GroupMember> members = new ArrayList<GroupMember>();

		database = helper.getReadableDatabase();

		try {

			Cursor cursor = database.rawQuery("select * from "+tableName+" where serialNum=? and ownerId=? and position>0 order by position asc", new String[] { serialNum, "" + ownerId });

			while (cursor.moveToNext()) {
				
				GroupMember member = new GroupMember();
				member.setOwnerId(cursor.getLong(cursor.getColumnIndex("ownerId")));
				member.setUserId(cursor.getLong(cursor.getColumnIndex("userId")));
				member.setNickName(cursor.getString(cursor.getColumnIndex("nickname")));
				member.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
				member.setLevel(cursor.getInt(cursor.getColumnIndex("level")));

				members.add(member);
			}

			cursor.close();

		} catch (Exception e) {

			e.printStackTrace();
		}

		return members;
	}

	/**
	 * User ids of the group's members for this owner, in no set order, leaving out 0 as
	 * selectMember does.
	 */
	public synchronized List<Long> getIdArray(String serialNum, long ownerId) {

		List<Long> ids = new ArrayList<Long>();

		database = helper.getReadableDatabase();

		try {

			String sqlStr = "select * from "+tableName+" where serialNum=? and ownerId=?";
			String[] params = new String[]{serialNum, ""+ownerId};
			
			Cursor cursor = database.rawQuery(sqlStr, params);

			while (cursor.moveToNext()) {

				long id = cursor.getLong(cursor.getColumnIndex("userId"));
				if(id != 0){
				    ids.add(id);
				}
			}

			cursor.close();

		} catch (Exception e) {

			e.printStackTrace();
		}

		return ids;
	}
}
