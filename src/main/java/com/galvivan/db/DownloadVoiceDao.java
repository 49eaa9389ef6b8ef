/*
 * Stores and reads downloaded-voice records in the "download_voice" table through a database owned
 * by DBHelper. insertDownloadVoiceList writes one row per bean. deleteDownloadVoice and
 * updateDownloadVoice find rows by rfId. selectDownloadVoiceList reads the whole table back into
 * beans. Each method gets its database from the helper and stores it in mDatabase just before use,
 * so no method depends on another having run first.
 */
package com.galvivan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvivan.bean.DownloadVoice;

import java.util.ArrayList;
import java.util.List;

public class DownloadVoiceDao {
	private static final String TABLE_NAME = "download_voice";
	/**
	 * Reassigned at the start of every public method, so it holds whichever handle the most recent
	 * call obtained; it is never closed here.
	 */
	private SQLiteDatabase mDatabase;
	private DBHelper mHelper;

	public DownloadVoiceDao(Context context) {
		mHelper = new DBHelper(context);
	}

	/**
	 * Rows are inserted without checking for an existing rfId, so passing the same list twice adds
	 * the rows again unless a table constraint stops it. An empty list writes nothing.
	 */
	public void insertDownloadVoiceList(List<DownloadVoice> downloadVoiceList) {
		mDatabase = mHelper.getWritableDatabase();
		for (DownloadVoice downloadVoice : downloadVoiceList) {
			// A fresh ContentValues for each item keeps one bean's columns from carrying over into
			// the next row.
			ContentValues values = new ContentValues();
			values.put("rfId", downloadVoice.getRfId());
			values.put("rfUserId", downloadVoice.getRfUserId());
			values.put("rftime", downloadVoice.getRftime());
			values.put("userId", downloadVoice.getUserId());
			values.put("nickname", downloadVoice.getNickname());
			values.put("avatar", downloadVoice.getAvatar());
			values.put("level", downloadVoice.getLevel());
			values.put("voiceId", downloadVoice.getVoiceId());
			values.put("voiceName", downloadVoice.getVoiceName());
			values.put("voiceDesc", downloadVoice.getVoiceDesc());
			values.put("voicePath", downloadVoice.getVoicePath());
			values.put("voiceLength", downloadVoice.getVoiceLength());
			values.put("voiceSize", downloadVoice.getVoiceSize());
			values.put("voicePic", downloadVoice.getVoicePic());
			values.put("playCount", downloadVoice.getPlayCount());
			values.put("forwardCount", downloadVoice.getForwardCount());
			values.put("likeCount", downloadVoice.getLikeCount());
			values.put("commentCount", downloadVoice.getCommentCount());
			values.put("ownerId", downloadVoice.getOwnerId());
			values.put("updateTime", downloadVoice.getUpdateTime());
			mDatabase.insert(TABLE_NAME, null, values);
		}
	}

	/**
	 * Removes every row whose rfId equals the given string; when nothing matches, nothing is
	 * deleted and no error is raised.
	 */
	public void deleteDownloadVoice(String rfId) {
		mDatabase = mHelper.getWritableDatabase();
		mDatabase.delete(TABLE_NAME, "rfId=?", new String[] { rfId });
	}

	/**
	 * fields and beUpdate are parallel arrays: fields[i] names a column and beUpdate[i] is its new
	 * value, so beUpdate must be at least as long as fields or the loop throws
	 * ArrayIndexOutOfBoundsException. For example, fields {"playCount"} with beUpdate {"5"} sets
	 * playCount to "5" on the rows with that rfId. Every value is stored as a string.
	 */
	public void updateDownloadVoice(String[] fields, String[] beUpdate,
			String rfId) {
		mDatabase = mHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		for (int i = 0; i < fields.length; i++) {
			values.put(fields[i], beUpdate[i]);
		}
		mDatabase.update(TABLE_NAME, values, "rfId=?", new String[] { rfId });
	}

	public List<DownloadVoice> selectDownloadVoiceList() {
		List<DownloadVoice> downloadVoiceList = new ArrayList<DownloadVoice>();
		mDatabase = mHelper.getReadableDatabase();
		// table names cannot be bound as query parameters
		Cursor cursor = mDatabase.rawQuery("select * from " + TABLE_NAME,
				null);
		// A new cursor starts before the first row, so an empty table yields an empty list rather
		// than null.
		while (cursor.moveToNext()) {
			DownloadVoice downloadVoice = new DownloadVoice();
			downloadVoice.setRfId(cursor.getInt(cursor.getColumnIndex("rfId")));
			downloadVoice.setRfUserId(cursor.getInt(cursor
					.getColumnIndex("rfUserId")));
			downloadVoice.setRftime(cursor.getInt(cursor
					.getColumnIndex("rftime")));
			downloadVoice.setUserId(cursor.getInt(cursor
					.getColumnIndex("userId")));
			downloadVoice.setNickname(cursor.getString(cursor
					.getColumnIndex("nickname")));
			downloadVoice.setAvatar(cursor.getString(cursor
					.getColumnIndex("avatar")));
			downloadVoice.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
			downloadVoice.setVoiceId(cursor.getInt(cursor
					.getColumnIndex("voiceId")));
			downloadVoice.setVoiceName(cursor.getString(cursor
					.getColumnIndex("voiceName")));
			downloadVoice.setVoiceDesc(cursor.getString(cursor
					.getColumnIndex("voiceDesc")));
			downloadVoice.setVoicePath(cursor.getString(cursor
					.getColumnIndex("voicePath")));
			downloadVoice.setVoiceLength(cursor.getInt(cursor
					.getColumnIndex("voiceLength")));
			downloadVoice.setVoiceSize(cursor.getInt(cursor
					.getColumnIndex("voiceSize")));
			downloadVoice.setVoicePic(cursor.getString(cursor
					.getColumnIndex("voicePic")));
			downloadVoice.setPlayCount(cursor.getInt(cursor
					.getColumnIndex("playCount")));
			downloadVoice.setForwardCount(cursor.getInt(cursor
					.getColumnIndex("forwardCount")));
			downloadVoice.setLikeStateCount(cursor.getInt(cursor
					.getColumnIndex("likeCount")));
			downloadVoice.setCommentCount(cursor.getInt(cursor
					.getColumnIndex("commentCount")));
			downloadVoice.setOwnerId(cursor.getInt(cursor
					.getColumnIndex("ownerId")));
			downloadVoice.setUpdateTime(cursor.getInt(cursor
					.getColumnIndex("updateTime")));
			downloadVoiceList.add(downloadVoice);
		}
		// The cursor is closed before returning; the beans already hold the values read from it.
		cursor.close();
		return downloadVoiceList;
	}
}
