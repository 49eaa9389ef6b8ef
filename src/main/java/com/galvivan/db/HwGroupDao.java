/*
 * Caches groups in the local SQLite table hwgroup, keyed by the pair of a group serial number and
 * the owning user's id, so the same group can be stored once per owner. One shared instance,
 * created on the first getInstance call, opens the database through DBHelper. Every instance
 * method that touches the database is synchronized on that instance, so calls from different
 * threads run one at a time. insertGroups replaces rows by deleting any match before inserting,
 * and selectGroupList and selectSingleGroup rebuild Group objects through getCursorValue. The
 * get...IdArray methods decode the id lists that insertGroups packed into single text columns with
 * StringTools, and failures are printed and swallowed except in selectSingleGroup.
 */
package com.galvivan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvivan.bean.Group;
import com.galvivan.bean.Hardware;
import com.galvivan.util.StringTools;

import java.util.ArrayList;
import java.util.List;

public class HwGroupDao {

	/**
	 * Lazily created singleton; DBHelper only ever receives the Context of the first getInstance
	 * call, and later calls ignore theirs.
	 */
	private static HwGroupDao groupDao = null;
	private String tableName = "hwgroup";
	/**
	 * Each method reassigns this with a readable or writable handle before using it, so it carries
	 * no state from one call to the next.
	 */
	private SQLiteDatabase database;
	private DBHelper helper;
	
	private HwGroupDao(Context context) {

		helper = new DBHelper(context);
	}
	
	/**
	 * Synchronized on the class so two threads calling at once cannot both see null and create two
	 * instances.
	 */
	public static synchronized HwGroupDao getInstance(Context context) {
		
		if (groupDao == null) {
			
			groupDao = new HwGroupDao(context);
		}
		
		return groupDao;
	}

	/**
	 * Writes each group as one row; with no surrounding transaction, a failure part way ends the
	 * loop, keeps the groups already inserted and skips the rest, and an empty list writes
	 * nothing.
	 */
	public synchronized void insertGroups(List<Group> groups) {

		database = helper.getWritableDatabase();
		
		try {
			
			for (int i = 0; i < groups.size(); i++) {
				
				Group group = groups.get(i);
				
				// Delete-then-insert gives replace semantics: for serial A1 and owner 7 an older
				// (A1, 7) row is removed first, so the table keeps one row per pair while rows of
				// other owners are untouched.
				if (hasGroup(group.getHardwareInfo().getSerialNum(), group.getOwnId()))	{
					
					deleteGroup(group.getHardwareInfo().getSerialNum(), group.getOwnId());
				}

				ContentValues values = new ContentValues();
				values.put("serialNum", group.getHardwareInfo().getSerialNum());
				values.put("groupName", group.getHardwareInfo().getNickname());
				values.put("groupImage", group.getHardwareInfo().getAvatar());
				values.put("groupDesc", group.getHardwareInfo().getDesc());
				values.put("masterId", group.getHardwareInfo().getMasterId());
				values.put("masterName", group.getHardwareInfo().getMasterNickname());
				values.put("memberCount", group.getHardwareInfo().getMemberCount());
				values.put("ownerId", group.getOwnId());
				values.put("updateTime", group.getUpdateTime());
				values.put("masterAvatar", group.getMasterAvatar());
				values.put("soundCount", group.getVoiceCount());
				values.put("groupType", group.getGroupType());
				values.put("newMessage", group.getNewMessage());
				// stored inverted: 0 means joining requires audit
				values.put("isJoinAudit", group.isJoinAudit()?0:1);
				// The three id lists are flattened to text by StringTools and turned back into
				// lists by stringToIdList in getCursorValue and the get...IdArray methods, so both
				// directions must keep the same format.
				values.put("memberUserId", StringTools.idListToString(group.getMemberUserId()));
				values.put("groupVoiceId", StringTools.idListToString(group.getGroupVoiceId()));
				values.put("groupDiscussId", StringTools.idListToString(group.getGroupDiscussId()));
				values.put("createTime", group.getCreateTime());
				database.insert(tableName, null, values);
			}
				
		} catch (Exception e) {

			e.printStackTrace();
		}
	}
	
	/**
	 * Removes the row for one serial number and owner; the owner id is bound as its decimal
	 * string, as in every query of this class.
	 */
	public synchronized void deleteGroup(String serialNum, long ownerId) {
		
		database = helper.getWritableDatabase();
		
		try {
			
			database.delete(tableName, "serialNum=? and ownerId=?", new String[] {serialNum, ""+ownerId});
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
	
	/**
	 * fields and beUpdate are parallel arrays of column names and new values, stored as text;
	 * beUpdate needs at least fields.length entries, otherwise the index error is caught inside
	 * the try and no row changes, because update runs only after the loop.
	 */
	public synchronized void updateGroup(String[] fields, String[] beUpdate, String serialNum, long ownerId) {

		database = helper.getWritableDatabase();
		
		try {
			
			ContentValues values = new ContentValues();
			
			for (int i = 0; i < fields.length; i++) {
				
				values.put(fields[i], beUpdate[i]);
			}
			
			database.update(tableName, values, "serialNum=? and ownerId=?", new String[] {serialNum, ""+ownerId});
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
			
	}

	/**
	 * True when at least one row matches; also false when the query throws, in which case
	 * insertGroups inserts without deleting first.
	 */
	private synchronized boolean hasGroup(String serialNum, long ownerId) {
		
		database = helper.getReadableDatabase();
		
		boolean result = false;
		
		try {
			
			String sqlStr = "select * from "+tableName+" where serialNum=? and ownerId=?";
			String[] parpams = new String[] {serialNum, ""+ownerId};
			
			Cursor cursor = database.rawQuery(sqlStr, parpams);
			
			result = cursor.moveToNext();
			cursor.close();
			
		} catch (Exception e) {

			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Unlike the other reads this has no try/catch, so query errors and parse errors from
	 * getCursorValue reach the caller. Returns null when no row matches and the first row when
	 * several do.
	 */
	public synchronized Group selectSingleGroup(String serialNum, long ownerId) {
		
		database = helper.getReadableDatabase();
		
		Group group = null;
		
		String sqlStr = "select * from "+tableName+" where serialNum=? and ownerId=?";
		String[] parpams = new String[] {serialNum, ""+ownerId};
		
		Cursor cursor = database.rawQuery(sqlStr, parpams);

		if (cursor.moveToNext()) {
			
			group = getCursorValue(cursor);
		}
		
		cursor.close();
		
		return group;
	}
	
	/**
	 * pageNum counts from 1: pageNum 3 with pageSize 20 gives limit 20 offset 40, rows 41 to 60.
	 * The page size and offset are concatenated into the SQL as ints.
	 */
	public synchronized List<Group> selectGroupList(long ownerId, int pageNum, int pageSize) {
		
		List<Group> groups = new ArrayList<Group>();
		
		database = helper.getReadableDatabase();
		
		try {
			
			// groups mastered by the owner first, then newest updates
			String sqlStr = "select * from "+tableName+" where ownerId=? order by masterId<>?,updateTime DESC" + " limit " + pageSize + " offset " + (pageNum - 1) * pageSize;
			// Both placeholders take the owner id: the first filters rows, the second is compared
			// with masterId, where masterId<>? yields 0 for equal rows and 1 otherwise, so
			// ascending order lists those rows first.
			String[] params = new String[] {""+ownerId, ""+ownerId};
			
			Cursor cursor = database.rawQuery(sqlStr, params);
			
			while (cursor.moveToNext()) {
				
				// If getCursorValue throws here, the catch ends the loop and the groups read so
				// far are returned.
				Group group = getCursorValue(cursor);
				
				groups.add(group);
			}
			
			cursor.close();
			
		} catch (Exception e) {

			e.printStackTrace();
		}
		
		return groups;
	}
	
	/**
	 * Returns the serial numbers of all groups stored for the owner, in no set order; the list is
	 * empty when there are none or the query fails.
	 */
	public synchronized List<String> getIdArray(long ownerId) {
		
		List<String> ids = new ArrayList<String>();
		
		database = helper.getReadableDatabase();
		
		try {
			
			String sqlStr = "select * from "+tableName+" where ownerId=?";
			String[] params = new String[]{""+ownerId};
			
			Cursor cursor = database.rawQuery(sqlStr, params);
			
			while (cursor.moveToNext()) {
				
				String id = cursor.getString(cursor.getColumnIndex("serialNum"));
				ids.add(id);
			}
			
			cursor.close();
			
		} catch (Exception e) {

			e.printStackTrace();
		}
		
		return ids;
	}

	/**
	 * Each row replaces memberIds instead of adding to it, so with several matching rows only the
	 * last row's list is returned; with none the empty list is returned.
	 */
	public synchronized List<Long> getMemberIdArray(String serialNum, long ownerId) {

		List<Long> memberIds = new ArrayList<Long>();
		
		database = helper.getReadableDatabase();
		
		try {

			String sqlStr = "select * from "+tableName+" where serialNum=? and ownerId=?";
			String[] params = new String[]{serialNum, ""+ownerId};
			
			Cursor cursor = database.rawQuery(sqlStr, params);
			
			while (cursor.moveToNext()) {
				
				String id = cursor.getString(cursor.getColumnIndex("memberUserId"));
				memberIds = StringTools.stringToIdList(id);
			}
			
			cursor.close();
			
		} catch (Exception e) {

			e.printStackTrace();
		}
		
		return memberIds;
	}
	
	/**
	 * Same lookup as getMemberIdArray, decoding the groupVoiceId column instead.
	 */
	public synchronized List<Long> getVoiceIdArray(String serialNum, long ownerId) {
		
		List<Long> memberIds = new ArrayList<Long>();
		
		database = helper.getReadableDatabase();
		
		try {

			String sqlStr = "select * from "+tableName+" where serialNum=? and ownerId=?";
			String[] params = new String[]{serialNum, ""+ownerId};
			
			Cursor cursor = database.rawQuery(sqlStr, params);
			
			while (cursor.moveToNext()) {
				
				String id = cursor.getString(cursor.getColumnIndex("groupVoiceId"));
				memberIds = StringTools.stringToIdList(id);

			}
			
			cursor.close();
			
		} catch (Exception e) {

			e.printStackTrace();
		}
		
		return memberIds;
	}
	
	/**
	 * Same lookup as getMemberIdArray, decoding the groupDiscussId column instead.
	 */
	public synchronized List<Long> getDiscussIdArray(String serialNum, long ownerId) {
		
		List<Long> memberIds = new ArrayList<Long>();
		
		database = helper.getReadableDatabase();
		
		try {

			String sqlStr = "select * from "+tableName+" where serialNum=? and ownerId=?";
			String[] params = new String[]{serialNum, ""+ownerId};
			
			Cursor cursor = database.rawQuery(sqlStr, params);
			
			while (cursor.moveToNext()) {
				
				String id = cursor.getString(cursor.getColumnIndex("groupDiscussId"));
				memberIds = StringTools.stringToIdList(id);
			}
			
			cursor.close();
			
		} catch (Exception e) {

			e.printStackTrace();
		}
		
		return memberIds;
	}

	/**
	 * Builds a Group from the current cursor row without moving the cursor. Several columns feed
	 * both the nested Hardware and the Group: groupName sets the hardware nickname and the group
	 * name, and groupImage sets both the avatar and the picture path.
	 */
	private Group getCursorValue(Cursor cursor) {
		
		Group group = new Group();
		
		Hardware hardware = new Hardware();
		
		hardware.setSerialNum(cursor.getString(cursor.getColumnIndex("serialNum")));
		hardware.setNickname(cursor.getString(cursor.getColumnIndex("groupName")));
		hardware.setAvatar(cursor.getString(cursor.getColumnIndex("groupImage")));
		hardware.setDesc(cursor.getString(cursor.getColumnIndex("groupDesc")));
		hardware.setMasterId(cursor.getLong(cursor.getColumnIndex("masterId")));
		hardware.setMasterNickname(cursor.getString(cursor.getColumnIndex("masterName")));
		hardware.setMemberCount(cursor.getLong(cursor.getColumnIndex("memberCount")));
		hardware.setOwnerId(cursor.getLong(cursor.getColumnIndex("ownerId")));
		
		group.setHardwareInfo(hardware);
		group.setHardwareGroup(true);
		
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
		// Reverses the inverted storage used by insertGroups, so a stored 0 reads back as true.
		group.setJoinAudit(cursor.getInt(cursor.getColumnIndex("isJoinAudit"))==0?true:false);
		group.setMemberUserId(StringTools.stringToIdList(cursor.getString(cursor.getColumnIndex("memberUserId"))));
		group.setGroupVoiceId(StringTools.stringToIdList(cursor.getString(cursor.getColumnIndex("groupVoiceId"))));
		group.setGroupDiscussId(StringTools.stringToIdList(cursor.getString(cursor.getColumnIndex("groupDiscussId"))));
		// createTime and updateTime are read as text and parsed, so a null or non-numeric value
		// throws NumberFormatException out of this method.
		group.setCreateTime(Long.parseLong(cursor.getString(cursor.getColumnIndex("createTime"))));
		group.setGroupDesc(cursor.getString(cursor.getColumnIndex("groupDesc")));
		group.setUpdateTime(Long.parseLong(cursor.getString(cursor.getColumnIndex("updateTime"))));
		
		return group;
	}
}
