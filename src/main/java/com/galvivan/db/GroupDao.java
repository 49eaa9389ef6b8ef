/*
 * Caches groups in the _group SQLite table, one row per group and owner, through a single shared
 * instance. insertGroups replaces any row with the same groupId and ownerId before inserting.
 * getCursorValue turns a row back into a Group and undoes the conversions made on write: the
 * inverted audit flag, and the three id lists that StringTools turns to and from text. Every
 * public method is synchronized on the instance and reopens the database field from the helper.
 * Errors are printed and swallowed, so callers get an empty or partial result rather than an
 * exception.
 */
package com.galvivan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvivan.bean.Group;
import com.galvivan.util.StringTools;

import java.util.ArrayList;
import java.util.List;

public class GroupDao {

	private static GroupDao groupDao;
	private String tableName = "_group";
	private SQLiteDatabase database;
	private DBHelper helper;

	private GroupDao(Context context) {
		helper = new DBHelper(context);
	}

	/**
	 * Creates the single instance on first use. The Context from the first call builds the
	 * DBHelper, and later Contexts are ignored.
	 */
	public static synchronized GroupDao getInstance(Context context) {
		if (groupDao == null) {
			groupDao = new GroupDao(context);
		}
		return groupDao;
	}

	/**
	 * The loop runs without a transaction, so an exception on one group stops the loop while the
	 * groups already inserted stay in the table.
	 */
	public synchronized void insertGroups(List<Group> groupList) {
		database = helper.getWritableDatabase();
		try {
			for (int i = 0; i < groupList.size(); i++) {
				Group group = groupList.get(i);
				if (hasGroup(group.getGroupId() + "", group.getOwnId() + "")) {
					deleteGroup(group.getGroupId() + "", group.getOwnId() + "");
				}
				ContentValues values = new ContentValues();
				values.put("groupId", group.getGroupId());
				values.put("ownerId", group.getOwnId());
				values.put("groupName", group.getGroupName());
				values.put("masterId", group.getGroupMasterId());
				values.put("masterName", group.getGroupMaster());
				values.put("masterAvatar", group.getMasterAvatar());
				values.put("groupImage", group.getPicturePath());
				values.put("soundCount", group.getVoiceCount());
				values.put("groupType", group.getGroupType());
				values.put("newMessage", group.getNewMessage());
				values.put("memberCount", group.getGroupMembers());
				// 0 表示需要审核
				values.put("isJoinAudit", group.isJoinAudit() ? 0 : 1);
				values.put("memberUserId", StringTools.idListToString(group.getMemberUserId()));
				values.put("groupVoiceId", StringTools.idListToString(group.getGroupVoiceId()));
				values.put("groupDiscussId", StringTools.idListToString(group.getGroupDiscussId()));
				values.put("createTime", group.getCreateTime());
				values.put("groupDesc", group.getGroupDesc());
				values.put("updateTime", group.getUpdateTime());
				database.insert(tableName, null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void deleteGroup(String groupId, String ownerId) {
		database = helper.getWritableDatabase();
		try {
			database.delete(tableName, "groupId=? and ownerId=?", new String[] { groupId, ownerId });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * fields and beUpdate are parallel arrays that pair column name i with value i. If beUpdate is
	 * shorter, the index error is caught and no row changes. The match is on groupId alone, so the
	 * rows of every owner of that group change.
	 */
	public synchronized void updateGroup(String[] fields, String[] beUpdate, String groupId) {
		database = helper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			for (int i = 0; i < fields.length; i++) {
				values.put(fields[i], beUpdate[i]);
			}
			database.update(tableName, values, "groupId=?", new String[] { groupId });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 查询是否已有该群组
	private synchronized boolean hasGroup(String groupId, String ownerId) {
		database = helper.getReadableDatabase();
		boolean hasGroup = false;
		try {
			Cursor cursor = database.rawQuery("select * from _group where groupId=? and ownerId=?", new String[] { groupId, ownerId });
			hasGroup = cursor.moveToNext();
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hasGroup;
	}

	// 自己创建的群组排在前面
	public synchronized List<Group> selectGroupList(String userId, int page, int pageSize) {
		List<Group> groups = new ArrayList<Group>();
		database = helper.getReadableDatabase();
		try {
			// masterId<>? is 0 for groups whose master is userId and 1 otherwise, so those groups
			// sort first, then by updateTime newest first. Page 2 with pageSize 20 gives limit 20
			// offset 20.
			Cursor cursor = database.rawQuery("select * from _group where ownerId=? order by masterId<>?,updateTime DESC limit " + pageSize + " offset " + ((page - 1) * pageSize), new String[] { userId, userId });
			try {
				while (cursor.moveToNext()) {
					groups.add(getCursorValue(cursor));
				}
			} finally {
				// Closing in finally releases the cursor even when getCursorValue throws; the
				// groups read before the error are still returned.
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return groups;
	}

	/**
	 * Returns the groupId of every row held for this owner, in the table's order.
	 */
	public synchronized List<Long> getIdArray(String ownerId) {
		List<Long> list = new ArrayList<Long>();
		database = helper.getReadableDatabase();
		try {
			Cursor cursor = database.rawQuery("select * from _group where ownerId=?", new String[] { ownerId });
			while (cursor.moveToNext()) {
				long groupId = cursor.getLong(cursor.getColumnIndex("groupId"));
				list.add(groupId);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public synchronized List<Long> getDiscussIdArray(String groupId) {
		List<Long> list = new ArrayList<Long>();
		database = helper.getReadableDatabase();
		try {
			Cursor cursor = database.rawQuery("select * from _group where groupId=?", new String[] { groupId });
			while (cursor.moveToNext()) {
				// Each row overwrites the list, so when several owners hold the group, only the
				// last row's discussion ids are returned. No match leaves an empty list.
				list = StringTools.stringToIdList(cursor.getString(cursor.getColumnIndex("groupDiscussId")));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	private Group getCursorValue(Cursor cursor) {
		Group group = new Group();
		group.setGroupId(cursor.getLong(cursor.getColumnIndex("groupId")));
		group.setOwnId(cursor.getLong(cursor.getColumnIndex("ownerId")));
		group.setGroupName(cursor.getString(cursor.getColumnIndex("groupName")));
		group.setGroupMasterId(cursor.getLong(cursor.getColumnIndex("masterId")));
		group.setGroupMaster(cursor.getString(cursor.getColumnIndex("masterName")));
		group.setMasterAvatar(cursor.getString(cursor.getColumnIndex("masterAvatar")));
		group.setPicturePath(cursor.getString(cursor.getColumnIndex("groupImage")));
		group.setGroupType(cursor.getInt(cursor.getColumnIndex("groupType")));
		group.setGroupMembers(cursor.getInt(cursor.getColumnIndex("memberCount")));
		group.setVoiceCount(cursor.getInt(cursor.getColumnIndex("soundCount")));
		group.setNewMessage(cursor.getInt(cursor.getColumnIndex("newMessage")));
		group.setJoinAudit(cursor.getInt(cursor.getColumnIndex("isJoinAudit")) == 0 ? true : false);
		group.setMemberUserId(StringTools.stringToIdList(cursor.getString(cursor.getColumnIndex("memberUserId"))));
		group.setGroupVoiceId(StringTools.stringToIdList(cursor.getString(cursor.getColumnIndex("groupVoiceId"))));
		group.setGroupDiscussId(StringTools.stringToIdList(cursor.getString(cursor.getColumnIndex("groupDiscussId"))));
		// Both timestamps are read as text and parsed, so a null value throws
		// NumberFormatException, which ends the caller's read loop.
		String createTime = cursor.getString(cursor.getColumnIndex("createTime"));
		group.setCreateTime(Long.parseLong(createTime));
		group.setGroupDesc(cursor.getString(cursor.getColumnIndex("groupDesc")));
		String updateTime = cursor.getString(cursor.getColumnIndex("updateTime"));
		group.setUpdateTime(Long.parseLong(updateTime));
		return group;
	}
}
