/*
 * Stores and reads ReleaseVoice rows in the release_voice SQLite table, where each row is
 * identified by the pair of ownerId and voiceId. Both insert methods first call hasVoice and then
 * deleteVoice, so a repeated pair replaces the old row instead of adding a second one. Rows with a
 * positive releaseTime are treated as released and rows with releaseTime 0 as synced, and the
 * count and list queries split on that same test. Every method gets a database from the shared
 * DBHelper and stores it in the mDatabase field before using it, so the field only holds whichever
 * handle the latest call obtained.
 */
package com.galvivan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvivan.bean.ReleaseVoice;

import java.util.ArrayList;
import java.util.List;

/** 
 * @ClassName: ReleaseVoiceDao 
 * @Description: 发布语音数据库操作
 */
public class ReleaseVoiceDao {

	/**
	 * Table used by the queries here; insertVoice and selectVoiceIds write the same name as a
	 * literal, so renaming the table means changing those strings too.
	 */
	private static final String TABLE_NAME = "release_voice";
	/**
	 * Created once per DAO; each method asks it for a readable or writable database on every call
	 * rather than keeping one open.
	 */
	private DBHelper mHelper;
	/**
	 * Shared handle reassigned by each method before its query, so nested calls such as hasVoice
	 * and deleteVoice inside an insert replace it in the middle of that insert.
	 */
	private SQLiteDatabase mDatabase;

	public ReleaseVoiceDao(Context mContext) {
		// Only the helper is built here; no database is opened until the first method call.
		mHelper = new DBHelper(mContext);
	}

	/**
	 * 
	 * @Method: insertVoiceList
	 * @Description: 批量插入发布语音列表
	 */
	public void insertVoiceList(List<ReleaseVoice> voicesList) {
		// Each item is checked, deleted if present and inserted on its own, with no transaction
		// around the loop, so items handled before a failing one stay written; an empty list does
		// nothing.
		mDatabase = mHelper.getWritableDatabase();
		for (ReleaseVoice releaseVoice : voicesList) {
			// 如果已经存在删除相应的记录
			if (hasVoice(releaseVoice.getOwnerId(), releaseVoice.getVoiceId())) {
				// Removing the old row first makes the insert act as a replace keyed on ownerId
				// and voiceId; a list holding the same pair twice ends with only the later item
				// stored.
				deleteVoice(releaseVoice.getOwnerId(),
						releaseVoice.getVoiceId());
			}
			// Every column is filled from the bean, so the stored row reflects only the bean's
			// current values and nothing carries over from the deleted row.
			ContentValues values = new ContentValues();
			values.put("userId", releaseVoice.getUserId());
			values.put("nickname", releaseVoice.getNickname());
			values.put("avatar", releaseVoice.getAvatar());
			values.put("level", releaseVoice.getLevel());
			values.put("voiceId", releaseVoice.getVoiceId());
			values.put("voiceName", releaseVoice.getVoiceName());
			values.put("voiceDesc", releaseVoice.getVoiceDesc());
			values.put("voicePath", releaseVoice.getVoicePath());
			values.put("voiceLength", releaseVoice.getVoiceLength());
			values.put("voiceSize", releaseVoice.getVoiceSize());
			values.put("voicePic", releaseVoice.getVoicePic());
			values.put("largeVoicePic", releaseVoice.getLargeVoicePic());
			values.put("playCount", releaseVoice.getPlayCount());
			values.put("forwardCount", releaseVoice.getForwardCount());
			values.put("likeCount", releaseVoice.getLikeCount());
			values.put("commentCount", releaseVoice.getCommentCount());
			values.put("forwardUserId", releaseVoice.getForwardUserId());
			values.put("forwardNickname", releaseVoice.getForwardNickname());
			values.put("forwardLevel", releaseVoice.getForwardLevel());
			values.put("forwardAvatar", releaseVoice.getForwardAvatar());
			values.put("forwardComment", releaseVoice.getForwardComment());
			values.put("releaseTime", releaseVoice.getReleaseTime());
			// These two are read back as true only when the stored value is 1, as the list queries
			// below show.
			values.put("likeState", releaseVoice.getLikeState());
			values.put("publicState", releaseVoice.getPublicState());
			values.put("ownerId", releaseVoice.getOwnerId());
			values.put("updateTime", releaseVoice.getUpdateTime());
			mDatabase.insert(TABLE_NAME, null, values);
		}
	}

	/**
	 * 
	 * @Method: insertVoice
	 * @Description: 插入单个发布语音
	 */
	public void insertVoice(ReleaseVoice releaseVoice) {
		// Same check, delete and insert sequence as insertVoiceList, applied to a single bean.
		mDatabase = mHelper.getWritableDatabase();
		// 如果已经存在删除相应的记录
		if (hasVoice(releaseVoice.getOwnerId(), releaseVoice.getVoiceId())) {
			deleteVoice(releaseVoice.getOwnerId(), releaseVoice.getVoiceId());
		}
		ContentValues values = new ContentValues();
		values.put("userId", releaseVoice.getUserId());
		values.put("nickname", releaseVoice.getNickname());
		values.put("avatar", releaseVoice.getAvatar());
		values.put("level", releaseVoice.getLevel());
		values.put("voiceId", releaseVoice.getVoiceId());
		values.put("voiceName", releaseVoice.getVoiceName());
		values.put("voiceDesc", releaseVoice.getVoiceDesc());
		values.put("voicePath", releaseVoice.getVoicePath());
		values.put("voiceLength", releaseVoice.getVoiceLength());
		values.put("voiceSize", releaseVoice.getVoiceSize());
		values.put("voicePic", releaseVoice.getVoicePic());
		values.put("largeVoicePic", releaseVoice.getLargeVoicePic());
		values.put("playCount", releaseVoice.getPlayCount());
		values.put("forwardCount", releaseVoice.getForwardCount());
		values.put("likeCount", releaseVoice.getLikeCount());
		values.put("commentCount", releaseVoice.getCommentCount());
		values.put("forwardUserId", releaseVoice.getForwardUserId());
		values.put("forwardNickname", releaseVoice.getForwardNickname());
		values.put("forwardLevel", releaseVoice.getForwardLevel());
		values.put("forwardAvatar", releaseVoice.getForwardAvatar());
		values.put("forwardComment", releaseVoice.getForwardComment());
		values.put("releaseTime", releaseVoice.getReleaseTime());
		values.put("likeState", releaseVoice.getLikeState());
		values.put("publicState", releaseVoice.getPublicState());
		values.put("ownerId", releaseVoice.getOwnerId());
		values.put("updateTime", releaseVoice.getUpdateTime());
		mDatabase.insert("release_voice", null, values);
	}

	/**
	 * 根据拥有者查询语音条数
	 * 
	 * @param ownerId
	 *            拥有者id
	 * @return
	 */
	public int getVoiceCount(long ownerId) {
		// count(*) always yields exactly one row, so moveToFirst succeeds even when the owner has
		// no voices and the result is 0; released and synced rows are both counted.
		mDatabase = mHelper.getReadableDatabase();
		String sql = "select count(*) from " + TABLE_NAME
				+ " where ownerId=?";
		String[] seleArgs = { String.valueOf(ownerId) };
		Cursor cursor = mDatabase.rawQuery(sql, seleArgs);
		cursor.moveToFirst();
		int count = cursor.getInt(0); // 获取结果集的个数
		cursor.close();
		return count;
	}

	/**
	 * 
	 * @Method: getReleaseVoiceCount
	 * @Description: 根据拥有者查询已发布语音条数
	 * @return
	 */
	public int getReleaseVoiceCount(long ownerId) {
		// Counts only rows with releaseTime above 0; this total plus getSyncedVoiceCount equals
		// getVoiceCount only when no row for the owner has a negative or null releaseTime.
		mDatabase = mHelper.getReadableDatabase();
		String sql = "select count(*) from " + TABLE_NAME
				+ " where ownerId=? and releaseTime>0";
		String[] columns = new String[] { String.valueOf(ownerId) };
		Cursor cursor = mDatabase.rawQuery(sql, columns);
		cursor.moveToFirst();
		int count = cursor.getInt(0); // 获取结果集的个数
		cursor.close();
		return count;
	}
	/**
	 * 获取未发布语音条数（releaseTime为0）
	 * @param ownerId
	 * @return
	 */
	public int getSyncedVoiceCount(long ownerId) {
		// Counts exactly the releaseTime=0 rows that selectSyncedVoiceList returns for the same
		// owner.
		mDatabase = mHelper.getReadableDatabase();
		String sql = "select count(*) from " + TABLE_NAME
				+ " where ownerId=? and releaseTime=0";
		String[] columns = new String[] { String.valueOf(ownerId) };
		Cursor cursor = mDatabase.rawQuery(sql, columns);
		cursor.moveToFirst();
		int count = cursor.getInt(0); // 获取结果集的个数
		cursor.close();
		return count;
	}
	/**
	 * 根据ID和用户ID删除单个语音记录
	 */
	public void deleteVoice(long ownerId, long voiceId) {
		// Removes only rows matching both ids; with no match nothing changes and no error is
		// raised.
		mDatabase = mHelper.getWritableDatabase();
		// 构造删除语句
		String whereClause = "ownerId=? and voiceId=?";
		// 构造删除条件
		String[] whereArgs = { String.valueOf(ownerId), String.valueOf(voiceId) };
		// The number of deleted rows is discarded, so callers that need to know whether a row
		// existed call hasVoice first, as the insert methods do.
		mDatabase.delete(TABLE_NAME, whereClause, whereArgs);
	}

	/**
	 * 删除语音表中此用户的全部语音数据
	 */
	public void deleteAll(long ownerId) {
		// Removes every row for the owner, released and synced alike.
		mDatabase = mHelper.getReadableDatabase();
		// 构造删除语句
		String whereClause = "ownerId=?";
		// 构造删除条件
		String[] whereArgs = { String.valueOf(ownerId) };
		mDatabase.delete(TABLE_NAME, whereClause, whereArgs);
	}

	/**
	 * 更新语音字段
	 */
	public void updateVoice(long ownerId, long voiceId, String[] fields,
			String[] beUpdate) {
		// fields and beUpdate are paired by index, so beUpdate must be at least as long as fields
		// or the loop throws ArrayIndexOutOfBoundsException; every value is bound as a string and
		// the column's affinity decides how SQLite stores it.
		mDatabase = mHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// An empty fields array leaves values empty, and SQLiteDatabase.update rejects empty
		// values with IllegalArgumentException.
		for (int i = 0; i < fields.length; i++) {
			values.put(fields[i], beUpdate[i]);
		}
		String whereClause = "ownerId=? and voiceId=?";// 更新条件
		String[] whereArgs = { String.valueOf(ownerId), String.valueOf(voiceId) };// 更新条件具体值
		// Only the row matching both ids changes; a field name that is not a column of the table
		// makes SQLite raise an error.
		mDatabase.update(TABLE_NAME, values, whereClause, whereArgs);
	}

	/**
	 * 根据ID获得voiceName
	 * 
	 * @Method: getVoiceName
	 * @param ownerId
	 *            拥有者id
	 * @param voiceId
	 *            语音id
	 * @return
	 */
	public String getVoiceName(long ownerId, long voiceId) {
		mDatabase = mHelper.getReadableDatabase();
		String sql = "select voiceName from " + TABLE_NAME
				+ " where ownerId=? and voiceId=?";
		String[] selectionArgs = new String[] { String.valueOf(ownerId),String.valueOf(voiceId) };
		Cursor cursor = mDatabase.rawQuery(sql, selectionArgs);
		// Stays as the empty string when no row matches; if several rows matched, the loop would
		// keep the name from the last one.
		String voiceName = "";
		while (cursor.moveToNext()) {
			voiceName = cursor.getString(cursor.getColumnIndex("voiceName"));
		}
		cursor.close();
		return voiceName;
	}

	/**
	 * 查询语音id集合
	 * 
	 * @return
	 */
	public List<Long> selectVoiceIds(long ownerId) {
		List<Long> selectedVoices = new ArrayList<Long>();
		// When this guard fails, the query below runs on whatever handle mDatabase kept from an
		// earlier call.
		if (mHelper != null && mHelper.getReadableDatabase() != null) {
			mDatabase = mHelper.getReadableDatabase();
		}

		// No order by is given, so ids come back in whatever order SQLite scans the rows.
		String sql = "select (voiceId) from release_voice where ownerId=?";
		String[] selectionArgs = new String[] {String.valueOf(ownerId)};
		// An owner with no rows yields an empty list, never null.
		Cursor cursor = mDatabase.rawQuery(sql, selectionArgs);
		while (cursor.moveToNext()) {
			Long voiceId = cursor.getLong(cursor.getColumnIndex("voiceId"));
			selectedVoices.add(voiceId);
		}
		cursor.close();
		return selectedVoices;
	}

	/**
	 * 查发布语音列表
	 * 
	 * @param pageIndex
	 *            页码
	 * @param pageSize
	 *            一页条数
	 * @return
	 */
	public List<ReleaseVoice> selectReleaseVoiceList(long ownerId,
			int pageIndex, int pageSize) {
		List<ReleaseVoice> releaseVoiceList = new ArrayList<ReleaseVoice>();
		// pageIndex is 1-based: pageIndex 3 with pageSize 10 binds offset (3-1)*10 = 20 and limit
		// 10, returning the 21st to 30th newest released voices.
		mDatabase = mHelper.getReadableDatabase();
		String sql = "select * from " + TABLE_NAME
				+ " where ownerId=? and releaseTime>0 order by releaseTime desc limit ?,?";
		// pageIndex 0 gives a negative offset, which SQLite treats as 0, so it returns the same
		// rows as page 1; pageSize 0 returns an empty list.
		String[] selectionArgs = { String.valueOf(ownerId),
				String.valueOf((pageIndex - 1) * pageSize),
				String.valueOf(pageSize) };
		Cursor cursor = mDatabase.rawQuery(sql, selectionArgs);
		while (cursor.moveToNext()) {
			// Each row builds a fresh bean with every column copied, the same mapping that
			// selectSyncedVoiceList uses.
			ReleaseVoice releaseVoice = new ReleaseVoice();
			releaseVoice.setUserId(cursor.getLong(cursor
					.getColumnIndex("userId")));
			releaseVoice.setNickname(cursor.getString(cursor
					.getColumnIndex("nickname")));
			releaseVoice.setAvatar(cursor.getString(cursor
					.getColumnIndex("avatar")));
			releaseVoice.setLevel(cursor.getLong(cursor.getColumnIndex("level")));
			releaseVoice.setVoiceId(cursor.getLong(cursor
					.getColumnIndex("voiceId")));
			releaseVoice.setVoiceName(cursor.getString(cursor
					.getColumnIndex("voiceName")));
			releaseVoice.setVoiceDesc(cursor.getString(cursor
					.getColumnIndex("voiceDesc")));
			releaseVoice.setVoicePath(cursor.getString(cursor
					.getColumnIndex("voicePath")));
			releaseVoice.setVoiceLength(cursor.getLong(cursor
					.getColumnIndex("voiceLength")));
			releaseVoice.setVoiceSize(cursor.getLong(cursor
					.getColumnIndex("voiceSize")));
			releaseVoice.setVoicePic(cursor.getString(cursor
					.getColumnIndex("voicePic")));
			releaseVoice.setLargeVoicePic(cursor.getString(cursor
					.getColumnIndex("largeVoicePic")));
			releaseVoice.setPlayCount(cursor.getLong(cursor
					.getColumnIndex("playCount")));
			releaseVoice.setForwardCount(cursor.getLong(cursor
					.getColumnIndex("forwardCount")));
			releaseVoice.setLikeCount(cursor.getLong(cursor
					.getColumnIndex("likeCount")));
			releaseVoice.setCommentCount(cursor.getLong(cursor
					.getColumnIndex("commentCount")));
			releaseVoice.setForwardUserId(cursor.getLong(cursor
					.getColumnIndex("forwardUserId")));
			releaseVoice.setForwardNickname(cursor.getString(cursor
					.getColumnIndex("forwardNickname")));
			releaseVoice.setForwardLevel(cursor.getLong(cursor
					.getColumnIndex("forwardLevel")));
			releaseVoice.setForwardAvatar(cursor.getString(cursor
					.getColumnIndex("forwardAvatar")));
			releaseVoice.setForwardComment(cursor.getString(cursor
					.getColumnIndex("forwardComment")));
			releaseVoice.setReleaseTime(cursor.getLong(cursor
					.getColumnIndex("releaseTime")));
			// A stored 1 maps to true; 0, null (read as 0) or any other number maps to false.
			releaseVoice.setLikeState(cursor.getInt(cursor
					.getColumnIndex("likeState")) == 1 ? true : false);
			releaseVoice.setPublicState(cursor.getInt(cursor
					.getColumnIndex("publicState")) == 1 ? true : false);
			releaseVoice.setOwnerId(cursor.getLong(cursor
					.getColumnIndex("ownerId")));
			releaseVoice.setUpdateTime(cursor.getLong(cursor
					.getColumnIndex("updateTime")));
			releaseVoiceList.add(releaseVoice);
		}
		cursor.close();
		return releaseVoiceList;
	}
	
	/**
	 * 查同步语音列表
	 * @param ownerId
	 * @return
	 */
	public List<ReleaseVoice> selectSyncedVoiceList(long ownerId) {
		// Unpaged and unordered: returns every releaseTime=0 row for the owner, mapped field by
		// field exactly as in selectReleaseVoiceList.
		List<ReleaseVoice> syncVoicesList = new ArrayList<ReleaseVoice>();
		mDatabase = mHelper.getReadableDatabase();
		String sql = "select * from " + TABLE_NAME
				+ " where ownerId=? and releaseTime=0";
		String[] seleArgs = { String.valueOf(ownerId) };
		Cursor cursor = mDatabase.rawQuery(sql, seleArgs);
		while (cursor.moveToNext()) {
			ReleaseVoice releaseVoice = new ReleaseVoice();
			releaseVoice.setUserId(cursor.getLong(cursor
					.getColumnIndex("userId")));
			releaseVoice.setNickname(cursor.getString(cursor
					.getColumnIndex("nickname")));
			releaseVoice.setAvatar(cursor.getString(cursor
					.getColumnIndex("avatar")));
			releaseVoice.setLevel(cursor.getLong(cursor
					.getColumnIndex("level")));
			releaseVoice.setVoiceId(cursor.getLong(cursor
					.getColumnIndex("voiceId")));
			releaseVoice.setVoiceName(cursor.getString(cursor
					.getColumnIndex("voiceName")));
			releaseVoice.setVoiceDesc(cursor.getString(cursor
					.getColumnIndex("voiceDesc")));
			releaseVoice.setVoicePath(cursor.getString(cursor
					.getColumnIndex("voicePath")));
			releaseVoice.setVoiceLength(cursor.getLong(cursor
					.getColumnIndex("voiceLength")));
			releaseVoice.setVoiceSize(cursor.getLong(cursor
					.getColumnIndex("voiceSize")));
			releaseVoice.setVoicePic(cursor.getString(cursor
					.getColumnIndex("voicePic")));
			releaseVoice.setLargeVoicePic(cursor.getString(cursor
					.getColumnIndex("largeVoicePic")));
			releaseVoice.setPlayCount(cursor.getLong(cursor
					.getColumnIndex("playCount")));
			releaseVoice.setForwardCount(cursor.getLong(cursor
					.getColumnIndex("forwardCount")));
			releaseVoice.setLikeCount(cursor.getLong(cursor
					.getColumnIndex("likeCount")));
			releaseVoice.setCommentCount(cursor.getLong(cursor
					.getColumnIndex("commentCount")));
			releaseVoice.setForwardUserId(cursor.getLong(cursor
					.getColumnIndex("forwardUserId")));
			releaseVoice.setForwardNickname(cursor.getString(cursor
					.getColumnIndex("forwardNickname")));
			releaseVoice.setForwardLevel(cursor.getLong(cursor
					.getColumnIndex("forwardLevel")));
			releaseVoice.setForwardAvatar(cursor.getString(cursor
					.getColumnIndex("forwardAvatar")));
			releaseVoice.setForwardComment(cursor.getString(cursor
					.getColumnIndex("forwardComment")));
			releaseVoice.setReleaseTime(cursor.getLong(cursor
					.getColumnIndex("releaseTime")));
			releaseVoice.setLikeState(cursor.getInt(cursor
					.getColumnIndex("likeState")) == 1 ? true : false);
			releaseVoice.setPublicState(cursor.getInt(cursor
					.getColumnIndex("publicState")) == 1 ? true : false);
			releaseVoice.setOwnerId(cursor.getLong(cursor
					.getColumnIndex("ownerId")));
			releaseVoice.setUpdateTime(cursor.getLong(cursor
					.getColumnIndex("updateTime")));
			syncVoicesList.add(releaseVoice);
		}
		cursor.close();
		return syncVoicesList;
	}

	/**
	 * 判断voiceId语音是否存在
	 * 
	 * @param voiceId
	 *            语音id
	 * @return
	 */
	public boolean hasVoice(long ownerId, long voiceId) {
		// True when at least one row matches the pair; only the first cursor step is needed to
		// decide, and both insert methods call this before deleting and re-adding a row.
		mDatabase = mHelper.getReadableDatabase();
		String sql = "select * from " + TABLE_NAME
				+ " where ownerId=? and voiceId=?";
		String[] selectionArgs = new String[] { String.valueOf(ownerId),String.valueOf(voiceId) };
		Cursor cursor = mDatabase.rawQuery(sql, selectionArgs);
		boolean moveToNext = cursor.moveToNext();
		cursor.close();
		return moveToNext;
	}
}
